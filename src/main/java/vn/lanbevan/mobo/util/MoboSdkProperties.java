/*
 * Loads, once per process, the SDK's channel, app version, language and app name, and keeps them
 * as mutable strings that device-info code reads. The channel comes from the stored install
 * preference "utm_source". When that is empty, it comes from the channel key of the bundled
 * META-INF/config.properties. The version comes from the package info of the MoboSDK activity, and
 * the language and app name come from string resources. getInstance builds the single instance on
 * first use, and that runs loadProperties immediately.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Properties;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.lib.Logger;

public class MoboSdkProperties {

	private final static String TAG = "MoboSdkProperties";

	// keys of properties
	static final String KEY_APP_NAME = "app";
	static final String KEY_CHANNEL = "channel";
	static final String KEY_VERSION = "version";
	static final String KEY_LANG = "lang";

	Logger mLogger = new Logger(MEUtil.getSdkVersion());

	Context context;

	/**
	 * Constructor
	 */
	private MoboSdkProperties(Context context) {
		this.context = context;
		// Field initializers, including properties and the empty defaults, have already run at
		// this point, so loadProperties can use them.
		loadProperties();
	}

	/**
	 * Load properties
	 */
	private void loadProperties() {
		mLogger.d(TAG, "load properties");

		SharedPreferences moboInstallPrefrences = context.getSharedPreferences(
				"MESDK_InstallPrefrences", Context.MODE_PRIVATE);

		try {
			sChannel = moboInstallPrefrences.getString("utm_source", "");
			mLogger.d(TAG, "sChannel = " + sChannel);
		} catch (ClassCastException cce) {
			sChannel = "";
			mLogger.d(TAG, "Exception = " + cce.getMessage());
		}

		// Fall back to the bundled config when no install referrer channel is stored
		if (sChannel == null || "".equals(sChannel)) {
			// A missing resource makes getResourceAsStream return null, so load throws and the
			// catch leaves the channel empty, the same as for any other read failure.
			try {
				InputStream ins = getClass().getClassLoader()
						.getResourceAsStream("META-INF/config.properties");
				properties.load(ins);
				ins.close();
				sChannel = properties.getProperty(KEY_CHANNEL, "");
			} catch (Exception e) {
				sChannel = "";
			}
		}

		// Lấy version
		Activity act = MoboSDK.getInstance().getActivity();
		// If the package lookup fails, sVersion keeps its initial empty string.
		try {
			sVersion = act.getPackageManager()
					.getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		sLang = MoboSDK.getInstance().getActivity().getResources()
				.getString(R.string.mobosdk_lang);

		sAppName = MoboSDK.getInstance().getActivity().getResources()
				.getString(R.string.mobosdk_app);
	}

	// ///////////////////////////// I N S T A N C E ////////////////

	static MoboSdkProperties moboSdkProperties;

	/**
	 * Only the first call's context is kept, and later arguments are ignored. MoboSDK must already
	 * hold an activity at that first call, because loading dereferences it for the version,
	 * language and app name.
	 */
	public static MoboSdkProperties getInstance(Context context) {
		if (moboSdkProperties == null) {
			moboSdkProperties = new MoboSdkProperties(context);
		}
		return moboSdkProperties;
	}

	// /////////////////////////// P R O P E R T I E S ////////////

	final Properties properties = new Properties();

	private String sAppName = "";
	private String sChannel = "";
	private String sVersion = "";
	private String sLang = "";

	public String getsChannel() {
		return sChannel;
	}

	public void setsChannel(String sChannel) {
		this.sChannel = sChannel;
	}

	public String getsVersion() {
		return sVersion;
	}

	public void setsVersion(String sVersion) {
		this.sVersion = sVersion;
	}

	public String getsLang() {
		return sLang;
	}

	public void setsLang(String sLang) {
		this.sLang = sLang;
	}

	public String getsAppName() {
		return sAppName;
	}

	public void setsAppName(String sAppName) {
		this.sAppName = sAppName;
	}
}
