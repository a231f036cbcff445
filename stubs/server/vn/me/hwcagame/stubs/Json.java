package vn.me.hwcagame.stubs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in servers (see StandIns): the JSON the stand-ins read (data files, JSON request parameters)
 * and write (their answers). Objects become LinkedHashMap, arrays ArrayList, numbers Long or Double.
 */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** The value in text, or null when text is not JSON. */
	static Object parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			Json p = new Json(text);
			Object v = p.value();
			p.ws();
			return p.i == text.length() ? v : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> object(String text) {
		Object v = parse(text);
		return v instanceof Map ? (Map<String, Object>) v : null;
	}

	@SuppressWarnings("unchecked")
	static List<Object> array(Object v) {
		return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private Object value() {
		ws();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			do {
				ws();
				String k = string();
				ws();
				expect(':');
				m.put(k, value());
				ws();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != '}') {
				throw new IllegalArgumentException("bad object");
			}
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			do {
				l.add(value());
				ws();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != ']') {
				throw new IllegalArgumentException("bad array");
			}
			return l;
		}
		if (c == '"') {
			return string();
		}
		for (String word : new String[] {"true", "false", "null"}) {
			if (s.startsWith(word, i)) {
				i += word.length();
				return "null".equals(word) ? null : Boolean.valueOf(word);
			}
		}
		int start = i;
		while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String n = s.substring(start, i);
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private void expect(char c) {
		if (s.charAt(i++) != c) {
			throw new IllegalArgumentException("expected " + c);
		}
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(i++)) != '"';) {
			if (c == '\\') {
				c = s.charAt(i++);
				int k = "bfnrt".indexOf(c);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
					i += 4;
				} else if (k >= 0) {
					c = "\b\f\n\r\t".charAt(k);
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null || v instanceof Boolean || v instanceof Number) {
			b.append(v);
		} else if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object o : (Collection<?>) v) {
				b.append(sep);
				write(b, o);
				sep = ",";
			}
			b.append(']');
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}

	/** An object from alternating keys and values, in that order. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}
}
