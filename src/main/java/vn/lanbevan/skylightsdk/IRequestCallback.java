package vn.lanbevan.skylightsdk;

/**
 * Result of a Facebook flow of EventFBManager (login, logout, share, invite, friends); data is null, a Bundle, a
 * String or an Exception.
 */
public interface IRequestCallback {
	void onSuccess(Object data);

	void onFail(Object data);
}
