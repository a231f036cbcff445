/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib, a customised engine not served by any registry).
 * The engine hands the network type to its native game; here the last type is kept for whoever asks.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	private static int networkType = -1;

	/** type is a ConnectivityManager.TYPE_* value, or -1 when offline. */
	public static void notifyNetworkType(int type) {
		networkType = type;
	}

	public static int getNetworkType() {
		return networkType;
	}
}
