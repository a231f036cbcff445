package vn.lanbevan.sdk.lib;

/**
 * What an SDK (module = its build string, e.g. "PaymentSDK_V...") tells its host: 0 closed, 1 update info,
 * 2 network error, 104 forced logout, 106 account must be activated.
 */
public interface OnSdkNotify {
	void onSdkNotify(String module, int code, String msg);
}
