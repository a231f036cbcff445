/*
 * Stand-in for the GCM client library's GCMBaseIntentService (gcm.jar, not served by any registry): it turns the
 * intents GCM delivers into the callbacks the app overrides.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			if (intent.getStringExtra("registration_id") != null) {
				onRegistered(this, intent.getStringExtra("registration_id"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(this, intent.getStringExtra("unregistered"));
			} else {
				onError(this, intent.getStringExtra("error"));
			}
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
