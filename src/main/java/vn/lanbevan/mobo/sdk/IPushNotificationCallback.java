/*
 * Receives the push registration id on success, or the error id on failure.
 */
package vn.lanbevan.mobo.sdk;

public interface IPushNotificationCallback {
	public void onOK(String regId);
	public void onFail(Object obj);
}
