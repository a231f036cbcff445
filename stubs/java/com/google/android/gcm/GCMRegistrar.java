/*
 * Stand-in for the GCM client library's GCMRegistrar (gcm.jar, not served by any registry; the GCM service was shut
 * down in 2019). Registration makes an id here, keeps it, and hands it to the app's GCM intent service as the
 * service would, through a com.google.android.c2dm.intent.REGISTRATION intent.
 */
package com.google.android.gcm;

import java.util.List;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device here can take push messages. */
	public static void checkDevice(Context context) {
	}

	/** Throws IllegalStateException when no service of the app handles the GCM intents. */
	public static void checkManifest(Context context) {
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			if (findService(context, action) == null) {
				throw new IllegalStateException("No service of " + context.getPackageName() + " handles " + action);
			}
		}
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "APA91" + TextUtils.join("-", senderIds) + "-" + UUID.randomUUID().toString().replace("-", "");
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", regId));
	}

	/** Starts the app's service that handles this intent's action. */
	static void deliver(Context context, Intent intent) {
		ServiceInfo service = findService(context, intent.getAction());
		if (service != null) {
			context.startService(intent.setClassName(service.packageName, service.name));
		}
	}

	private static ServiceInfo findService(Context context, String action) {
		List<ResolveInfo> found = context.getPackageManager()
				.queryIntentServices(new Intent(action).setPackage(context.getPackageName()), 0);
		return found == null || found.isEmpty() ? null : found.get(0).serviceInfo;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
