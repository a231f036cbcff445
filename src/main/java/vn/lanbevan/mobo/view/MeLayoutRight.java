/*
 * Shows the event and account popup menu in its own overlay window to the right of a given point,
 * with scale-in and scale-out animations. The constructor inflates the menu, wires both entries
 * and adds a hidden window right away. show repositions that window from the caller's LayoutParams
 * and reveals the menu after 100 ms, and hide or hideWithNoAnimation remove it. Shared flags track
 * pending show and hide calls and running animations so that overlapping calls are dropped, and
 * callers can read or reset these flags.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import vn.lanbevan.mobo.model.ModelEventGetLink;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class MeLayoutRight extends View {

	/**
	 * True from the start to the end of either animation; while set, show and hide return at once.
	 */
	public Boolean isAnimationRunning = false;
	/**
	 * Set only when the show animation ends; cleared by hide's end, hideWithNoAnimation and
	 * resetParams.
	 */
	public Boolean isLayoutShowing = false;
	/**
	 * When true at the delayed reveal, the menu is not made visible.
	 */
	public Boolean isHideMeButton = false;

	/**
	 * Stops repeated show calls from the moment show runs, including the 100 ms before its
	 * animation begins.
	 */
	private boolean isShowCalled = false;
	/**
	 * Stops repeated hide calls until a show animation ends or resetParams runs.
	 */
	private boolean isHideCalled = false;

	private static final String TAG = "MeLayoutRight";
	Logger mLogger = new Logger(MEUtil.getSdkVersion());

	private final Context mContext;
	private final ViewGroup mPopupLayout;
	private final ViewGroup mParentView;

	private RelativeLayout event;
	private RelativeLayout account;
	private ResultListener<String> menuClicklistener;

	private WindowManager.LayoutParams params;
	private WindowManager mWinManager;

	public MeLayoutRight(Context context, ResultListener<String> menuClicklistener) {
		super(context);
		this.mContext = context;

		this.menuClicklistener = menuClicklistener;
		// Non-focusable overlay window sized to its content, so key input keeps going to the
		// window beneath it.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Top-left gravity makes params.x and params.y absolute pixel offsets, which show computes
		// directly.
		params.gravity = Gravity.TOP | Gravity.LEFT;

		mWinManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopupLayout = (RelativeLayout) inflater.inflate(R.layout.me_menu, null);
		mPopupLayout.setVisibility(View.GONE);
		initView();
		initAction();

		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// create a parent view
		mParentView = new FrameLayout(mContext);
		// params can be changed later...
		mWinManager.addView(mParentView, params);
		// The window is added once here and later only moved; visibility of the inner menu decides
		// what the user sees.
		mParentView.addView(mPopupLayout);

		// start hidden
		mPopupLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets all five flags without changing visibility or the window.
	 */
	public void resetParams() {
		isAnimationRunning = false;
		isLayoutShowing = false;
		isHideMeButton = false;

		isShowCalled = false;
		isHideCalled = false;
	}

	private void initView() {
		event = (RelativeLayout) mPopupLayout.findViewById(R.id.popup_event);
		account = (RelativeLayout) mPopupLayout.findViewById(R.id.popup_account);
	}

	private void initAction() {
		event.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored unless GuiManager permits menu use; then the menu closes, the listener
				// gets an empty string, and the link request or account layer follows.
				if (GuiManager.getInstance().isCanShowMeButtonAndClickToMeMenu()) {
					hideWithNoAnimation();
					menuClicklistener.onSuccess("");
					MoboAPI.getInstance().getLink(ModelMoboUserInfo.getInstance().getUserAccessToken(),
							new ResultListener<String>() {
								@Override
								public void onSuccess(String returnMessage) {
									// Any exception while parsing the reply or opening the next
									// layer is caught and logged, so it does not reach the caller
									// of this callback.
									try {
				Message message = Message.fromJson(returnMessage, Message.class);
				if (message != null) {
				ModelEventGetLink megl = message.getDataObject(ModelEventGetLink.class);
				if (megl != null) {
				GuiManager.getInstance().gotoLayer(new LayerEvent(mContext, megl.getLink()));
				} else {
				// No link data in a parsed reply shows the server's message in an OK dialog.
				GuiManager.getInstance().showOKDialog(message.getMessage(), mContext.getString(R.string.error_dialog_title),
						mContext.getString(R.string.error_dialog_button));
				}
				}
				} catch (Exception e) {
									mLogger.e(TAG, "Get link error: " + e);
									}
								}

								@Override
								public void onFail(String errorMessage) {
									mLogger.e(TAG, "Get link error: " + errorMessage);
								}
							});
				}
			}
		});
		account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GuiManager.getInstance().isCanShowMeButtonAndClickToMeMenu()) {
					hideWithNoAnimation();
					menuClicklistener.onSuccess("");
					GuiManager.getInstance().gotoLayer(new LayerAccount(mContext));
				}
			}
		});
	}

	/**
	 * Returns at once if a show is pending or an animation runs; otherwise moves the window and
	 * schedules the reveal.
	 */
	public void show(WindowManager.LayoutParams input_params) {

		if (isShowCalled == true || isAnimationRunning == true) {
			return;
		}

		isShowCalled = true;

		Animation in = AnimationUtils.loadAnimation(mContext, R.anim.scale_in_right);

		// Example at density 2: input x -50 gives -50 + 60 = 10, which is below 60, so x is raised
		// to 60.
		params.x = input_params.x + (int) DpToPixel(30);

		// keep the menu away from the left edge of the screen
		if (params.x < (int) DpToPixel(30)) {
			params.x = (int) DpToPixel(30);
		}

		params.y = input_params.y;

		mWinManager.updateViewLayout(mParentView, params);

		Handler handler = new Handler();

		in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationRunning = false;
				isLayoutShowing = true;
				isHideCalled = false;
			}
		});

		// Reveals 100 ms later only if the button is still meant to show; otherwise the menu stays
		// GONE.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isHideMeButton && GuiManager.isMeButtonShow) {
					mPopupLayout.setVisibility(View.VISIBLE);
					mPopupLayout.startAnimation(in);
				}
			}
		}, 100);
	}
	
	/**
	 * dp times display density, for example 30 dp at density 2 is 60 px.
	 */
	private float DpToPixel(int DpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		float px = DpValue * scale;
		return px;
	}

	/**
	 * Animates out and hides the menu when the animation ends; skipped while a hide is pending or
	 * an animation runs.
	 */
	public void hide() {

		if (isHideCalled == true || isAnimationRunning == true) {
			return;
		}

		isHideCalled = true;

		Animation out = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_right);

		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPopupLayout.setVisibility(View.GONE);
				isAnimationRunning = false;
				isLayoutShowing = false;
				isShowCalled = false;
			}
		});

		mPopupLayout.startAnimation(out);
	}

	/**
	 * Hides immediately without animation and clears isShowCalled so show can run again.
	 */
	public void hideWithNoAnimation() {
		isAnimationRunning = false;
		isLayoutShowing = false;
		mPopupLayout.setVisibility(View.GONE);
		isShowCalled = false;
	}
}
