package vn.lanbevan.mobo.sdk;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.lanbevan.sdk.lib.ResultListener;

/**
 * Tells its listener "start" and "finish" as pages load.
 */
public class MeWebviewClient extends WebViewClient {
	private ResultListener<String> listener;

	public MeWebviewClient(ResultListener<String> listener) {
		this.listener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		listener.onSuccess("start");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		listener.onSuccess("finish");
	}
}
