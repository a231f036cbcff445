package vn.lanbevan.mobo.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Device identifiers sent with init/information.
 */
public class DeviceInfo {

	public interface DeviceInfoListener {
		void onGotAdvId(String advId);
	}

	/** Answers on the UI thread. Without Google Play services the advertising id is empty. */
	public static void getDeviceIDWithAdId(Activity activity, final DeviceInfoListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGotAdvId("");
			}
		});
	}

	/** An id built from the hardware description and the Android id, in PhoneInformation's hex-block style. */
	public static String getDeviceID2(Context context) {
		String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL
				+ Build.PRODUCT;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		PhoneInformation info = PhoneInformation.getInstance();
		return info.getStringIntegerHexBlocks(hardware.hashCode()) + "-"
				+ info.getStringIntegerHexBlocks(String.valueOf(androidId).hashCode());
	}

	/** The name of the device's first account, or "". */
	public static String getAccontDevice(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		return accounts.length > 0 ? accounts[0].name : "";
	}
}
