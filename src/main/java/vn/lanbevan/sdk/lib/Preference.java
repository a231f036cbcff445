package vn.lanbevan.sdk.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's string store, kept in SharedPreferences.
 */
public class Preference {
	private static final String PREFS_NAME = "mobo_sdk_preference";
	private static Preference instance;
	private final SharedPreferences prefs;

	private Preference(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static Preference getInstance(Context context) {
		if (instance == null) {
			instance = new Preference(context.getApplicationContext());
		}
		return instance;
	}

	public static Preference getInstance() {
		return instance;
	}

	public void save(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/** The value saved under key, or "" when there is none. */
	public String get(String key) {
		return prefs.getString(key, "");
	}
}
