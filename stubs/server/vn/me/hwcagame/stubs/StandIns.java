package vn.me.hwcagame.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the servers the client talks to, reached under their real names (stubs/hosts maps them to
 * 127.0.0.1): HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 (keystore from -Dstub.keystore, made by keytool at
 * build time). It dispatches on the Host header: graph.mobo.vn -> AccountApi; service.paygate.example and
 * payment.example -> PaymentApi; api.example and service.payments.example -> EventApi; graph.facebook.com ->
 * GraphApi. Any host serves "*.png" (a blank image, or an uploaded avatar) and "/page/..." (a small HTML page):
 * every image and page URL the stand-ins hand out points there, mostly at static.example.
 *
 * This class is also the control API for tests: start() once per JVM (from @Before, after Robolectric has set up
 * its security providers), reset() between tests, and the setters below for what a test may set.
 *
 * State: all of it lives in JDK collections inside one map kept in System.getProperties(). The server may be
 * started from one Robolectric sandbox class loader and poked from another (each loader has its own copy of these
 * classes); JDK classes are shared by all loaders, so every copy reads and writes the same state. Requests and
 * control calls are serialised by locking that map.
 */
public final class StandIns {
	private static final String STARTED = "stub.servers.started";
	private static final String STATE = "stub.servers.state";
	static final byte[] BLANK_PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVR4nGNgAAIAAAUAAXpeqz8AAAAASUVORK5CYII=");

	private StandIns() {
	}

	/** Starts the servers once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		try {
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
			serve(http, false);
			char[] pass = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/ssl/server.p12"));
			try {
				ks.load(in, pass);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, pass);
			// Inside Robolectric Conscrypt is provider #1 and the JDK's own TLS fails its static init: serve TLS
			// with Conscrypt then.
			Provider conscrypt = Security.getProvider("Conscrypt");
			SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt)
					: SSLContext.getInstance("TLS", "SunJSSE");
			ctx.init(kmf.getKeyManagers(), null, null);
			if (conscrypt == null) {
				ctx.createSSLEngine();
			}
			HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			serve(https, true);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers did not start", e);
		}
		System.setProperty(STARTED, "true");
	}

	private static void serve(HttpServer server, final boolean tls) {
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				StandIns.handle(ex, tls);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, tls ? "stand-in-https" : "stand-in-http");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Forgets every account, token, code, marked card/purchase, announcement, Facebook user and gift. */
	public static void reset() {
		synchronized (state()) {
			state().clear();
		}
	}

	/**
	 * Makes init/information announce a new version: code 600001 (forced) or 600002 (optional) with this link
	 * and message, until reset().
	 */
	public static void announceUpdate(boolean forced, String link, String message) {
		synchronized (state()) {
			Map<String, String> s = map("settings");
			s.put("update_code", forced ? "600001" : "600002");
			s.put("update_link", link);
			s.put("update_message", message);
		}
	}

	/** An active account with this phone and password (as a user who never played this game); its mobo_id. */
	public static String registerAccount(String phone, String password, String fullname) {
		synchronized (state()) {
			Map<String, String> a = AccountApi.newAccount(phone, fullname);
			a.put("password", AccountApi.md5(password));
			a.put("active", "1");
			return a.get("mobo_id");
		}
	}

	/** The last activation / reset code sent to this phone and not used yet, or null. */
	public static String codeSentTo(String phone) {
		synchronized (state()) {
			return StandIns.<String>map("codes").get(phone);
		}
	}

	/** Makes payment_card accept this serial and pin once, crediting that amount. */
	public static void markCardGood(String serial, String pin, int credit) {
		synchronized (state()) {
			map("cards").put(serial + "|" + pin, String.valueOf(credit));
		}
	}

	/**
	 * Makes payment_google accept this purchase once. The key is matched against the request's transaction_id and
	 * the receipt's mOrderId and mToken.
	 */
	public static void markPurchasePaid(String key) {
		synchronized (state()) {
			map("purchases").put(key, "paid");
		}
	}

	/** A Facebook user known by the access token a test opens its session with. */
	public static void facebookUser(String accessToken, String id, String name) {
		synchronized (state()) {
			Map<String, String> u = new LinkedHashMap<String, String>();
			u.put("id", id);
			u.put("name", name);
			map("fb_users").put(id, u);
			map("fb_tokens").put(accessToken, id);
		}
	}

	/** Makes Facebook refuse this access token from now on, as when it has expired. */
	public static void facebookTokenExpired(String accessToken) {
		synchronized (state()) {
			map("fb_tokens").remove(accessToken);
		}
	}

	/** Makes these Facebook users friends of id (both ways). */
	public static void facebookFriends(String id, String... friendIds) {
		synchronized (state()) {
			for (String f : friendIds) {
				list("fb_friends", id).add(f);
				list("fb_friends", f).add(id);
			}
		}
	}

	/** A gift (an item_id of event.json's catalogue) that Facebook user fromId sent to toId, not taken yet. */
	public static void facebookGift(String fromId, String toId, String itemId) {
		synchronized (state()) {
			EventApi.give(fromId, toId, EventApi.item(Json.object(data("event.json")), itemId));
		}
	}

	/** Makes the next request with this control/func (e.g. "init/information") fail with HTTP 503. */
	public static void failNext(String controlFunc) {
		synchronized (state()) {
			map("failing").put(controlFunc, "503");
		}
	}

	/** Makes the next request with this control/func answer {"code": code, "message": message} and nothing else. */
	public static void answerNext(String controlFunc, String code, String message) {
		synchronized (state()) {
			map("answering").put(controlFunc, Json.obj("code", code, "message", message));
		}
	}

	/** The parameters of each request made so far with this control/func (e.g. "user/store_device_token"). */
	public static List<Map<String, String>> calls(String controlFunc) {
		synchronized (state()) {
			return new ArrayList<Map<String, String>>(StandIns.<Map<String, String>>list("calls", controlFunc));
		}
	}

	/** The scheme (http or https) of each request made so far with this control/func. */
	public static List<String> schemes(String controlFunc) {
		synchronized (state()) {
			return new ArrayList<String>(StandIns.<String>list("schemes", controlFunc));
		}
	}

	// ---- shared state ----

	@SuppressWarnings("unchecked")
	static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().computeIfAbsent(STATE,
				k -> new ConcurrentHashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	static <V> Map<String, V> map(String name) {
		return (Map<String, V>) state().computeIfAbsent(name, k -> new LinkedHashMap<String, V>());
	}

	static <V> List<V> list(String name, String key) {
		return StandIns.<List<V>>map(name).computeIfAbsent(key, k -> new ArrayList<V>());
	}

	/** A number unique within the state. */
	static long next() {
		return (Long) state().merge("seq", 1L, (a, b) -> (Long) a + (Long) b);
	}

	/** The app's secretkey_id: -Dstub.secretkey_id, else the value in src/main/res/values/mobo.xml. */
	static String loginKey() {
		String key = System.getProperty("stub.secretkey_id");
		if (key != null) {
			return key;
		}
		try {
			Matcher m = Pattern.compile("<string name=\"secretkey_id\">([^<]*)</string>")
					.matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values/mobo.xml")), StandardCharsets.UTF_8));
			if (m.find()) {
				return m.group(1);
			}
		} catch (IOException e) {
			// no resource file: the default below
		}
		return "hwcagame-login-key";
	}

	static String data(String file) {
		Path p = Paths.get(System.getProperty("stub.dir", "stubs/server/vn/me/hwcagame/stubs"), file);
		try {
			return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in data file missing: " + p.toAbsolutePath(), e);
		}
	}

	// ---- requests ----

	/** One request: host without port, path, method, query and form parameters (decoded), raw body. */
	static final class Call {
		final String host;
		final String path;
		final String method;
		final Map<String, String> q = new LinkedHashMap<String, String>();
		final byte[] body;
		final String contentType;

		Call(String host, String path, String method, String query, byte[] body, String contentType) {
			this.host = host;
			this.path = path;
			this.method = method;
			this.body = body;
			this.contentType = contentType == null ? "" : contentType;
			params(query);
			if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
				params(new String(body, StandardCharsets.ISO_8859_1));
			}
		}

		private void params(String query) {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.length() > 0) {
					q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		/** A parameter, "" when absent. */
		String p(String name) {
			String v = q.get(name);
			return v == null ? "" : v;
		}
	}

	/** An answer: status, content type, bytes. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] bytes;

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}

		static Reply json(int status, Object value) {
			return new Reply(status, "application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
		}

		static Reply json(Object value) {
			return json(200, value);
		}
	}

	private static void handle(HttpExchange ex, boolean tls) throws IOException {
		byte[] body;
		InputStream in = ex.getRequestBody();
		try {
			body = in.readAllBytes();
		} finally {
			in.close();
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		Call c = new Call(host, ex.getRequestURI().getRawPath(), ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
				body, ex.getRequestHeaders().getFirst("Content-Type"));
		Reply r;
		try {
			String controlFunc = c.p("control") + "/" + c.p("func");
			synchronized (state()) {
				StandIns.<Map<String, String>>list("calls", controlFunc).add(c.q);
				StandIns.<String>list("schemes", controlFunc).add(tls ? "https" : "http");
				Object answer = map("answering").remove(controlFunc);
				r = map("failing").remove(controlFunc) != null
						? new Reply(503, "text/plain", new byte[0]) : answer != null ? Reply.json(answer) : dispatch(c);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		System.out.println("[stand-in " + (tls ? "https" : "http") + "] " + c.method + " " + host + c.path + " "
				+ c.p("control") + "/" + c.p("func") + " -> " + r.status + " " + new String(r.bytes, 0,
						Math.min(r.bytes.length, r.type.startsWith("image") ? 0 : 160), StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(r.bytes);
		} finally {
			out.close();
		}
	}

	private static Reply dispatch(Call c) {
		if (c.path.endsWith(".png")) {
			byte[] avatar = StandIns.<byte[]>map("avatars").get(c.path);
			return new Reply(200, "image/png", avatar != null ? avatar : BLANK_PNG);
		}
		if (c.path.startsWith("/page/")) {
			return page(c.path.substring(6), c.q.toString());
		}
		switch (c.host) {
		case "graph.mobo.vn":
			return AccountApi.handle(c);
		case "service.paygate.example":
		case "payment.example":
			return PaymentApi.handle(c);
		case "api.example":
		case "service.payments.example":
			return EventApi.handle(c);
		case "graph.facebook.com":
			return GraphApi.handle(c);
		default:
			return new Reply(404, "text/plain", ("no stand-in for " + c.host).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A small HTML page: the title and a line of text. */
	static Reply page(String title, String text) {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text.replace("<", "&lt;") + "</p></body></html>";
		return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
