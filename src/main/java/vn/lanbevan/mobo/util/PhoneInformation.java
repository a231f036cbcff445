/*
 * Collects device, network and locale details and the SDK properties into a Bundle of request
 * fields, and mirrors most of them into ModelGeneralInfo. A single instance, created by
 * getInstance from the MoboSDK activity, holds the telephony and Wi-Fi services in static fields
 * that every telephony or Wi-Fi getter reads. getDeviceInfo calls getDeviceId, which composes a
 * dash-separated ID from hashes of the Android ID, telephony device ID, SIM serial and MAC
 * address. It takes channel, version, language and app name from MoboSdkProperties. Empty values
 * are sent as "empty".
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.util.Arrays;
import java.util.Locale;

import vn.lanbevan.mobo.model.ModelGeneralInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.sdk.lib.Logger;

public class PhoneInformation {
	Logger mLogger = new Logger(MEUtil.getSdkVersion());
	private final static String TAG = "PhoneInformation";
	/**
	 * Static, so it is shared by all callers and replaced by setActivity; tm and wm stay bound to
	 * the activity seen at construction.
	 */
	private static Activity mActivity = null;
	private static PhoneInformation instance = null;
	private static TelephonyManager tm = null;
	private static WifiManager wm = null;
	private String  deviceToken;
	
	private PhoneInformation(Activity activity) {
		// Reads the static mActivity, which getInstance assigns just before calling this
		// constructor.
		tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
	}
	
	public String getDeviceToken() {
		return deviceToken;
	}
	
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public static PhoneInformation getInstance() {
		if (instance == null) {
			mActivity = MoboSDK.getInstance().getActivity();
			instance = new PhoneInformation(mActivity);
		}
		return instance;
	}
	
	public static boolean isTablet(Activity mActivity) {
		// Only the size bits of screenLayout are compared, so both large and xlarge screens count
		// as tablets.
		return (mActivity.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		
	}

	public boolean isOnline(Activity mActivity) {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network, or one that is still connecting or disconnecting, reports offline.
		if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	public String getSettingLanguage() {
		String result = Locale.getDefault().getLanguage();
		return result;
	}

	public String getSettingISO3Language() {
		String result = Locale.getDefault().getISO3Language();
		return result;
	}

	public String getPhoneNumber() {
		String result = tm.getLine1Number();
		return result;
	}

	public String getImeiNumber() {
		String result = tm.getDeviceId();
		return result;
	}

	public String getAndroidVersion() {
		String result = Build.VERSION.RELEASE;
		return result;
	}

	public String getUserAgent() {
		String result = System.getProperty("http.agent");
		return result;
	}

	public String getCarrier() {
		String result =  tm.getNetworkOperatorName();
		return result;
	}

	/**
	 * Returns "0" when the serial is unavailable or the call throws; isHaveSim relies on that
	 * value.
	 */
	public String getSIMSerialNumber() {
		String result = "0";
		try {
			result = tm.getSimSerialNumber();
		} catch (Exception e) {
			mLogger.d(TAG, e.getMessage());
		}
		if (result == null) {
			result = "0";
		}
		
		return result;
	}
	
	public String getPhoneIp() {
		String result = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
		return result;
	}
	
	public String getMacAddress() {
		String result = "";
		try {
			result = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			mLogger.d(TAG, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns tm.getDeviceId(), or "" if the call throws, or null when the ID is unavailable,
	 * which is only logged.
	 */
	public String getSubscriberId() {
		String result = "";
		try {
			result = tm.getDeviceId();
		}catch (Exception e) {
			mLogger.d(TAG, e.getMessage());
		}
		if (result == null) {
			mLogger.d(TAG, "device ID is unavailable");
		}
		
		return result;
	}
	
	public String getDeviceSoftwareVersion() {
		String result = tm.getDeviceSoftwareVersion();
		return result;
	}
	
	public boolean isHaveSim() {
		String sim = getSIMSerialNumber();
		return !"0".equals(sim);
	}
	
	public String getDeviceId() {
		String id = getUniqueID();

		if (id == null) {
			id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}
	
	/**
	 * Gives "0" instead of null when ANDROID_ID is unset or the lookup throws.
	 */
	public String getAndroidId() {
		String androidDeviceId = "0";
		try {
			androidDeviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidDeviceId == null) {
				androidDeviceId = "0";
			} 
		}catch (Exception e) {
		}
		
		return androidDeviceId;
	}
	
	
	/**
	 * Each missing input gets a fixed placeholder text before hashing, so no hashCode call sees
	 * null.
	 */
	private String getUniqueID() {
		// ID built from hex blocks of the hashes of the Android ID, the
		// telephony device ID, the SIM serial number and the MAC address.
		String telephonyDeviceId = getSubscriberId();

		if (telephonyDeviceId == null) {
			telephonyDeviceId = "NoTelephonyId";
		}

		String telephonySIMSerialNumber = getSIMSerialNumber();

		String androidDeviceId = "NoAndroidId";
		try {
			androidDeviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidDeviceId == null) {
				androidDeviceId = "NoAndroidId";
			} 
		}catch (Exception e) {
		}

		String macAddress = getMacAddress();
		if (macAddress == null) {
			macAddress = "NoMacAddress";
		}

		String deviceId = "0000-0000-1111-1111";
		try {
			// A missing SIM arrives as "0", which is non-empty and still hashed; "1111" is used
			// only for an empty serial.
			if (telephonySIMSerialNumber != null && !"".equals(telephonySIMSerialNumber)) {
				telephonySIMSerialNumber = getStringIntegerHexBlocks(telephonySIMSerialNumber.hashCode());

			} else {
				telephonySIMSerialNumber = "1111";
			}
			// Each hashed part is a nine-character block such as "0000-00ff", giving eight groups
			// of four hex digits, or seven when the serial part is "1111". If anything here
			// throws, the default "0000-0000-1111-1111" is returned.
			deviceId = (getStringIntegerHexBlocks(androidDeviceId.hashCode())) + "-"
					+ (getStringIntegerHexBlocks(telephonyDeviceId.hashCode())) + "-"
					+ telephonySIMSerialNumber + "-"
					+ (getStringIntegerHexBlocks(macAddress.hashCode()));

		} catch (Exception e) {
		}
	
		return deviceId;
	}
	
	/**
	 * Pads the hex form of the int to eight digits and inserts a dash before every fourth digit
	 * counted from the right. Example: 255 gives "ff", padded to "000000ff", then "-00ff", then
	 * "-0000-00ff", and finally "0000-00ff" once the leading dash is stripped. Negative ints
	 * already have eight hex digits, so remain is zero.
	 */
	public String getStringIntegerHexBlocks(int _number) {
		String result = "";
		String string = Integer.toHexString(_number);
		int remain = 8 - string.length();
		char[] chars = new char[remain];
		Arrays.fill(chars, '0');
		string = new String(chars) + string;
		// Split the zero-padded hex string into dash-separated groups of 4
		int count = 0;
		for (int i = string.length() - 1; i >= 0; i--) {
			count++;
			String digit = string.substring(i, i + 1);
			result = digit + result;
			if (count == 4) {
				result = "-" + result;
				count = 0;
			}
		}
		// The loop ends by adding a dash after the eighth digit, and that dash is removed here.
		if (result.startsWith("-")) {
			result = result.substring(1, result.length());
		}
		return result;

	}
	
	public Bundle getDeviceInfo() {
		Bundle result = new Bundle();
		
		// Each value below is fetched again when it is non-empty. A null value is not equal to "",
		// so it passes through unchanged.
		String deviceId;
		if ("".equals(PhoneInformation.getInstance().getDeviceId())) {
			deviceId = "empty";
		} else {
			deviceId = PhoneInformation.getInstance().getDeviceId();
		}
		
		String channel;
		if ("".equals(MoboSdkProperties.getInstance(mActivity).getsChannel())) {
			channel = "empty";
		} else {
			channel = MoboSdkProperties.getInstance(mActivity).getsChannel();
		}
		
		String version;
		if ("".equals(MoboSdkProperties.getInstance(mActivity).getsVersion())) {
			version = "empty";
		}else {
			version = MoboSdkProperties.getInstance(mActivity).getsVersion();
		}
		
		String lang;
		if ("".equals(MoboSdkProperties.getInstance(mActivity).getsLang())) {
			lang = "empty";
		} else {
			lang = MoboSdkProperties.getInstance(mActivity).getsLang();
		}
		
		String appName;
		if ("".equals(MoboSdkProperties.getInstance(mActivity).getsAppName())) {
			appName = "empty";
		} else {
			appName = MoboSdkProperties.getInstance(mActivity).getsAppName();
		}
		
		String telco;
		if ("".equals(PhoneInformation.getInstance().getCarrier())) {
			telco = "empty";
		} else {
			telco = PhoneInformation.getInstance().getCarrier();
		}
		
		String userAgent;
		if ("".equals(PhoneInformation.getInstance().getUserAgent())) {
			userAgent = "empty";
		} else {
			userAgent = PhoneInformation.getInstance().getUserAgent();
		}
		
		String ipUser;
		if ("".equals(PhoneInformation.getInstance().getPhoneIp())) {
			ipUser = "empty";
		} else {
			ipUser = PhoneInformation.getInstance().getPhoneIp();
		}
		
		// The package name is put without the "empty" substitution and is not copied to
		// ModelGeneralInfo.
		String v_packagename = mActivity.getPackageName();
		
		// Each key is written to the Bundle, and the same value is stored in ModelGeneralInfo.
		result.putString("channel", channel);
		ModelGeneralInfo.getInstance().setChannel(channel);
		result.putString("version", version);
		ModelGeneralInfo.getInstance().setVersion(version);
		result.putString("lang", lang);
		ModelGeneralInfo.getInstance().setLanguage(lang);
		result.putString("device_id", deviceId);
		ModelGeneralInfo.getInstance().setDeviceId(deviceId);
		result.putString("app", appName);
		ModelGeneralInfo.getInstance().setAppName(appName);
		result.putString("telco", telco);
		ModelGeneralInfo.getInstance().setTelco(telco);
		result.putString("user_agent", userAgent);
		ModelGeneralInfo.getInstance().setUserAgent(userAgent);
		result.putString("platform", "android");
		ModelGeneralInfo.getInstance().setPlatform("android");
		result.putString("ip_user", ipUser);
		ModelGeneralInfo.getInstance().setIpUser(ipUser);
		result.putString("package_name", v_packagename);
		return result;
	}
}
