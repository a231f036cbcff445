/*
 * Static helpers used by the SDK screens: they shrink button and text-field heights on short
 * screens, apply a font asset and text style across view trees, manage one full-screen waiting
 * dialog, guard against double taps, check password length, log out and return to phone input, set
 * up the image loader, check connectivity and read a first-login flag from the access token. Most
 * helpers get the current Activity from MoboSDK.getInstance().getActivity(), so it must be set
 * before they run. The cached version string, the waiting dialog with its flag, and the last click
 * time persist between calls as static state.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.view.LayerInputPhone;
import vn.lanbevan.mobo.view.OnLoginListener;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.ResultListener;

public class MEUtil {
	private static final String TAG = "MEUtil";
	/**
	 * Built during class initialisation, which calls getSdkVersion; if no activity is set yet, the
	 * fallback string is cached and kept.
	 */
	static Logger mLogger = new Logger(MEUtil.getSdkVersion());

	/**
	 * Reference screen height in pixels, and control heights in dp, used by
	 * getControlHeightFromScreenheight.
	 */
	public static int standarScreenHeight = 720;
	public static int standarButtonHeight = 50;
	public static int standatEdittextHeight = 50;

	public static boolean isOpenPayment = false;
	public static boolean isOpenEvent = false;
	public static boolean isOpenOther = false;

	public static boolean flagSendChanelAPI = false;

	public static String referrer = "";

	private static String sdkVersion = "";

	/**
	 * Reads lazily and caches; only a null or empty value triggers a lookup, so a cached fallback
	 * is never replaced by the resource string.
	 */
	public static String getSdkVersion() {
		if (MEUtil.sdkVersion == null || "".equals(MEUtil.sdkVersion)) {

			final Activity act = MoboSDK.getInstance().getActivity();
			if (act != null) {
				MEUtil.sdkVersion = act.getResources().getString(
						R.string.mobosdk_ver);
			} else {
				MEUtil.sdkVersion = "1.1.0";
			}
		}
		return MEUtil.sdkVersion;
	}

	/**
	 * Tries RelativeLayout params first. Any other parent type makes the cast throw, and the code
	 * then retries with LinearLayout params. A result of -1 leaves the height unchanged.
	 */
	public static void setButtonHeight(Button button) {
		int controlheight = MEUtil.getControlHeightFromScreenheight(MEUtil.standarButtonHeight);
		if (controlheight != -1) {
			try {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
				params.height = controlheight;
				button.setLayoutParams(params);
			} catch (Exception e) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
				params.height = controlheight;
				button.setLayoutParams(params);
			}
		}

	}

	public static void setEdittextHeight(EditText ed) {
		int controlheight = MEUtil.getControlHeightFromScreenheight(MEUtil.standatEdittextHeight);
		if (controlheight != -1) {
			try {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ed.getLayoutParams();
				params.height = controlheight;
				ed.setLayoutParams(params);
			} catch (Exception e) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ed.getLayoutParams();
				params.height = controlheight;
				ed.setLayoutParams(params);
			}
		}

	}

	/**
	 * Returns -1 when the screen is at least 720 px tall. Example: 480 px screen, density 2, 50 dp
	 * gives 100 px * 480 / 720 = 66, truncated by integer division.
	 */
	public static int getControlHeightFromScreenheight(int currentheight) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager()
				.getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;

		int controlheight;

		if (height >= MEUtil.standarScreenHeight) {
			controlheight = -1;
		} else {
			controlheight = (int) MEUtil.DpToPixel(currentheight) * height
					/ MEUtil.standarScreenHeight;
		}

		return controlheight;
	}

	/**
	 * EditText and Button are TextView subclasses, so they must be tested before TextView. Only
	 * direct children are handled here; deeper children go through setFontForView with NORMAL
	 * style.
	 */
	public static void setFontAuto(View parentView) {

		Typeface font = Typeface.createFromAsset(MoboSDK.getInstance()
				.getActivity().getAssets(), "fonts/HelveticaNeue-Regular.ttf");
		ViewGroup layout = (ViewGroup) parentView;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			if (view instanceof Button) {
				Button button = (Button) view;
				MEUtil.setButtonHeight(button);
				button.setTypeface(font);

			} else if (view instanceof EditText) {
				EditText editText = (EditText) view;
				MEUtil.setEdittextHeight(editText);
				editText.setTypeface(font);
			} else if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setTypeface(font);
			} else if (view instanceof ViewGroup) {
				ViewGroup viewGroupChild = (ViewGroup) view;
				for (int j = 0; j < viewGroupChild.getChildCount(); j++) {
					MEUtil.setFontForView(viewGroupChild.getChildAt(j),
							Typeface.NORMAL);
				}

			}
		}

	}

	/**
	 * type 3 is the value of Typeface.BOLD_ITALIC, but here it selects an underline; other values
	 * go to StyleSpan as Typeface style constants.
	 */
	public static void setFontForView(View view, int type) {
		CharacterStyle style;
		if (type == 3) {
			style = new UnderlineSpan();
		} else {
			style = new StyleSpan(type);
		}
		Typeface font = Typeface.createFromAsset(MoboSDK.getInstance()
				.getActivity().getAssets(), "fonts/HelveticaNeue-Regular.ttf");

		if (view instanceof Button) {
			Button button = (Button) view;
			MEUtil.setButtonHeight(button);
			button.setTypeface(font);
			SpannableString span = new SpannableString(button.getText());
			// The span covers the whole text; empty text gives a 0..0 span.
			span.setSpan(style, 0, button.getText().toString().length(), 0);
			button.setText(span);

		} else if (view instanceof EditText) {
			EditText editText = (EditText) view;
			MEUtil.setEdittextHeight(editText);
			editText.setTypeface(font);
			SpannableString span = new SpannableString(editText.getText());
			span.setSpan(style, 0, editText.getText().toString().length(), 0);
			editText.setText(span);
		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTypeface(font);

			SpannableString span = new SpannableString(textView.getText());
			span.setSpan(style, 0, textView.getText().toString().length(), 0);
			textView.setText(span);

		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroupChild = (ViewGroup) view;
			for (int j = 0; j < viewGroupChild.getChildCount(); j++) {
				// Recursion always passes NORMAL, so the requested type styles only the top-level
				// view.
				MEUtil.setFontForView(viewGroupChild.getChildAt(j),
						Typeface.NORMAL);
			}

		}
	}

	/**
	 * One dialog shared by the whole app; the flag stops repeated calls from stacking dialogs.
	 */
	private static Dialog waitingDlg = null;
	private static boolean isWaitingDialogShowing = false;
	private static long mLastClickTime = 0;

	public static void showWaitingDialog() {
		if (!MEUtil.isWaitingDialogShowing) {
			MEUtil.isWaitingDialogShowing = true;

			waitingDlg = new Dialog(MoboSDK.getInstance().getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			waitingDlg.setContentView(R.layout.sdk_mobo_dialog_waiting);
			// The flag is cleared only by hideWatingDialog, not when the dialog is cancelled.
			waitingDlg.setCancelable(true);

			ImageView image = (ImageView) waitingDlg
					.findViewById(R.id.image_tab_1);
			Animation animation = AnimationUtils.loadAnimation(MoboSDK
					.getInstance().getActivity(), R.anim.sdk_mobo_rotate_circle);
			image.startAnimation(animation);

			waitingDlg.show();
		}
	}

	public static void hideWatingDialog() {
		try {
			// The flag is cleared before dismiss, and any exception from dismiss is swallowed.
			MEUtil.isWaitingDialogShowing = false;
			if (waitingDlg != null) {
				waitingDlg.dismiss();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * True if called within LIMIT_TIME ms of the previous call. Every call updates the time, so
	 * calls at 0, 300 and 700 ms give false, true, true.
	 */
	public static boolean checkMultiClick() {
		boolean isLimit = SystemClock.elapsedRealtime() - mLastClickTime < LIMIT_TIME;
		mLastClickTime = SystemClock.elapsedRealtime();

		return isLimit;
	}

	private static final long LIMIT_TIME = 500;

	/**
	 * 
	 * @param DpValue
	 *            : input value
	 * @return Pixel value
	 */
	private static float DpToPixel(final int DpValue) {
		final float density = MoboSDK.getInstance().getActivity()
				.getResources().getDisplayMetrics().density;
		// Example: density 1.5 turns 50 dp into 75 px.
		final float px = DpValue * density;
		return px;
	}

	/**
	 * Only the length is checked: 6 to 25 characters inclusive; null is false.
	 */
	public static boolean checkPassRule(String pass) {
		if (pass == null) {
			return false;
		}
		boolean matchRules = true;
		final int len = pass.length();
		if (len < 6 || len > 25) {
			matchRules = false;
		}

		return matchRules;
	}

	public static void logoutSDKAndGame() {
		final Activity activity = MoboSDK.getInstance().getActivity();
		// On success, the stored user and Facebook info is cleared and saved before the UI returns
		// to phone input.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MoboAPI.getInstance().logout(ModelMoboUserInfo.getInstance().getUserAccessToken(),
						new ResultListener<String>() {
							@Override
							public void onSuccess(String json) {
								ModelMoboUserInfo.getInstance().clearUserInfo2();
								ModelMoboUserInfo.getInstance().clearUserFbInfo();
								ModelMoboUserInfo.getInstance().syncDB();
								try {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											GuiManager.getInstance().gotoLayer(
													new LayerInputPhone(activity));

										}
									});
									// If the activity does not implement OnLoginListener, the cast
									// throws and the exception is printed, but the layer switch
									// has already been posted.
									OnLoginListener listener = (OnLoginListener) MoboSDK
											.getInstance().getActivity();
									listener.onLogoutListener();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String non_json) {
								// On failure it only logs, and the local user data is kept.
								MEUtil.mLogger.e("LogoutSDKAndGame", "Fail: "
										+ non_json);
							}
						});
			}
		});
	}

	/**
	 * Must run before ImageLoader is used. Every image uses the same drawable while loading, for
	 * an empty URI and on failure, fades in over 3000 ms and is decoded as RGB_565.
	 */
	public static void initImageLoader(Activity activiti) {

		File cacheDir = StorageUtils.getCacheDirectory(activiti);

		final DisplayImageOptions			defaultOptions				= new DisplayImageOptions.Builder()


				.showImageOnLoading(			R.drawable.sdk_mobo_m_0_image_loading)
				.showImageForEmptyUri(			R.drawable.sdk_mobo_m_0_image_loading)
				.showImageOnFail(				R.drawable.sdk_mobo_m_0_image_loading)
				.imageScaleType(				ImageScaleType.EXACTLY)
				.considerExifParams(true)
				.displayer(						new FadeInBitmapDisplayer(3000))
				.cacheInMemory(					true)
				.cacheOnDisk(					true)
				.considerExifParams(true)
				.bitmapConfig(					Bitmap.Config.RGB_565)
				.build();

		// Memory cache is an LRU capped at 2 MB, and the disk cache has no size limit in the app
		// cache directory. Five threads load images, and disk-cached images are limited to
		// 480x320.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activiti)

			.diskCacheExtraOptions(480, 320, null)
			.threadPoolSize(5)
			.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
			.diskCache(new UnlimitedDiscCache(cacheDir))
			.defaultDisplayImageOptions(defaultOptions)
			.build();

			ImageLoader.getInstance().init(config);
	}


	/**
	 * This function checks whether an active network connection is available
	 */
	public static boolean checkConnection(Context ctx) {
		// True only when an active network exists and is both connected and available.
		boolean result = false;
		final ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			result = true;
			if (!networkInfo.isConnected()) {
				result = false;
			}
			if (!networkInfo.isAvailable()) {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	public static boolean isValidString(String value) {
		// Whitespace-only strings count as valid.
		return value != null && !"".equals(value);
	}

	/**
	 * Hàm kiểm tra tài khoản có phải là lần đầu đăng nhập ko
	 */
	public static boolean isFirstAccount(String accessToken){
		// Only in multi mode: the token is Base64-decoded, read as UTF-8 JSON and its is_first
		// boolean returned. JSON errors give false, but invalid Base64 makes Base64.decode throw
		// IllegalArgumentException, which is not caught here.
		boolean result = false;
		if(ModelMoboUserInfo.getInstance().isMulti()){
			if(accessToken  != null && !"".equals(accessToken)){
				byte[] data = Base64.decode(accessToken, Base64.DEFAULT);
				try {
					String text = new String(data, "UTF-8");
					Log.d(TAG, "AT decoded");
					try {
						JSONObject obj = new JSONObject(text);
						result = obj.getBoolean("is_first");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

		}
		return result;
	}

}
