/*
 * Shows a web page in a WebView inside the layer, with JavaScript enabled and back, forward,
 * refresh and close controls. A MeWebviewClient reports page-load states to pageLoadListener,
 * which highlights and spins the refresh icon on "start" and restores it on "finish". The
 * constructor finally resizes the layer to 90% of the screen and centres it.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import vn.lanbevan.mobo.sdk.MeWebviewClient;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.sdk.lib.ResultListener;

public class LayerEvent extends LayerBase {
	private static final String TAG = "LayerEvent";
	private Animation animation;
	private ImageView btnRefresh;
	private ResultListener<String> pageLoadListener = new ResultListener<String>() {

		@Override
		public void onSuccess(String state) {
			// Only "start" and "finish" change the icon; any other state string is ignored.
			if ("start".equals(state)) {
				btnRefresh
						.setImageResource(R.drawable.sdk_mobo_ico_header_browser_refresh_active);
				btnRefresh.startAnimation(animation);
			} else if ("finish".equals(state)) {
				btnRefresh.clearAnimation();
				btnRefresh
						.setImageResource(R.drawable.sdk_mobo_ico_header_browser_refresh);
			}
		}

		@Override
		public void onFail(String error) {

		}
	};

	public LayerEvent(Context context, String link) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(
				R.layout.sdk_mobo_event_webview, null);
		addView(parentView);
		// The animation is loaded once and reused for every "start" callback.
		animation = AnimationUtils
				.loadAnimation(MoboSDK.getInstance().getActivity(),
						R.anim.sdk_mobo_rotate_event_layout_reload_button);
		MEUtil.setFontAuto(parentView);
		final WebView webView = (WebView) parentView
				.findViewById(R.id.wb_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(link);
		webView.setFocusable(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(new MeWebviewClient(pageLoadListener));
		ImageView dialogButton = (ImageView) parentView
				.findViewById(R.id.bt_close);
		ImageView btnBack = (ImageView) parentView.findViewById(R.id.bt_back);
		ImageView btnNext = (ImageView) parentView.findViewById(R.id.bt_next);
		btnRefresh = (ImageView) parentView.findViewById(R.id.bt_refresh);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back and forward do nothing when the WebView history has no entry in that
				// direction.
				if (webView.canGoBack()) {
					webView.goBack();
				}

			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}

			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reloads the link given to the constructor, not the page shown now, so after
				// following links the refresh button returns to the first page.
				webView.loadUrl(link);

			}
		});
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeButtonPressed();

			}
		});
		DisplayMetrics displayMetrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager()
				.getDefaultDisplay().getMetrics(displayMetrics);
		// For example, on a 720x1280 display sizex = 648 and x = 360 - 324 = 36, and sizey = 1152
		// and y = 640 - 576 = 64.
		int sizex = (int) ((displayMetrics.widthPixels) * 0.9);
		int sizey = (int) ((displayMetrics.heightPixels) * 0.9);
		int x = ((displayMetrics.widthPixels)) / 2 - sizex / 2;
		int y = ((displayMetrics.heightPixels)) / 2 - sizey / 2;
		GuiManager.getInstance().resizeLayer(x, y, sizex, sizey);
	}

}
