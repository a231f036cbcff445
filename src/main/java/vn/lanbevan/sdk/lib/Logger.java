package vn.lanbevan.sdk.lib;

import android.util.Log;

/**
 * Log wrapper that tags every line with the SDK version and, once it is known, the device id.
 */
public class Logger {
	private static String deviceId = "";
	private final String version;

	public Logger(String version) {
		this.version = version;
	}

	/** Records the device id for every Logger from now on. */
	public Logger(String deviceId, String version) {
		this(version);
		Logger.deviceId = deviceId == null ? "" : deviceId;
	}

	public void d(String tag, String msg) {
		Log.d(tag, format(msg));
	}

	public void e(String tag, String msg) {
		Log.e(tag, format(msg));
	}

	public void i(String tag, String msg) {
		Log.i(tag, format(msg));
	}

	private String format(String msg) {
		return "[" + version + (deviceId.length() > 0 ? " " + deviceId : "") + "] " + msg;
	}
}
