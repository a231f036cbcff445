package vn.lanbevan.sdk.lib;

/**
 * Answer of an asynchronous call. HTTPUtils calls it on its worker thread.
 */
public interface ResultListener<T> {
	void onSuccess(T result);

	void onFail(String reason);
}
