package com.me.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Utilities {

	public static String encodeParam(String param) {
		try {
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return param;
		}
	}

	public static String decodeParam(String param) {
		try {
			return URLDecoder.decode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return param;
		}
	}

	/** The query parameters of the url, decoded. */
	public static Bundle decodeUrl(String url) {
		Bundle params = new Bundle();
		int start = url.indexOf('?');
		String query = start < 0 ? url : url.substring(start + 1);
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				params.putString(decodeParam(kv[0]), kv.length > 1 ? decodeParam(kv[1]) : "");
			}
		}
		return params;
	}

	public static boolean checkNetworkConnected(Context context, boolean showAlert) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showAlert && context instanceof Activity) {
			Log.showDisconnectAlert((Activity) context);
		}
		return connected;
	}

	public static void openCallScreen(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void openBrowser(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
