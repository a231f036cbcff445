/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (gcm.jar, not served by any registry): what GCM
 * broadcasts to the app (messages, registrations) goes on to the app's GCM intent service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GCMRegistrar.deliver(context, new Intent(intent).setComponent(null));
	}
}
