package skylight.utils;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Utilities {

	public static String encodeParam(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String decodeParam(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** The query parameters of url (after '?'), decoded. */
	public static Bundle decodeUrl(String url) {
		Bundle params = new Bundle();
		int query = url.indexOf('?');
		if (query < 0)
			return params;
		for (String pair : url.substring(query + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				params.putString(decodeParam(kv[0]), decodeParam(kv[1]));
		}
		return params;
	}
}
