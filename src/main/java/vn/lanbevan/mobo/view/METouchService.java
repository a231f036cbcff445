package vn.lanbevan.mobo.view;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.view.uis.ViewLabelImageView;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * The floating Me button, an overlay window over the game. The extra "mebtn" says what to do: "showMebtn",
 * "hideMebtn" or "hideMebtnonPause". A tap opens the Me menu beside the button (MeLayoutRight when the button is
 * on the left half of the screen, MeLayoutLeft otherwise); a second tap closes it. The button can be dragged.
 */
public class METouchService extends Service {

	/** 1 = the Me button is shown, 2 = hidden */
	public static int MeButtonState = 2;

	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private ImageView meButton;
	private MeLayoutLeft menuLeft;
	private MeLayoutRight menuRight;
	private View shownMenu;

	private ResultListener<String> menuClickListener = new ResultListener<String>() {
		@Override
		public void onSuccess(String result) {
			// A menu item was used and the menu closed itself, so the next tap opens a menu
			// instead of closing one.
			shownMenu = null;
		}

		@Override
		public void onFail(String errorMessage) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// "hideMebtnonPause" hides the button but leaves MeButtonState at 1, so the state still
		// records that the button should be shown.
		String command = intent.getStringExtra("mebtn");
		if ("showMebtn".equals(command)) {
			MeButtonState = 1;
			showMeButton();
		} else if ("hideMebtn".equals(command)) {
			MeButtonState = 2;
			hideMeButton();
		} else if ("hideMebtnonPause".equals(command)) {
			hideMeButton();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Menus are hidden first; the overlay is removed only if it was ever added.
		hideMeButton();
		if (meButton != null) {
			windowManager.removeView(meButton);
		}
		super.onDestroy();
	}

	private void showMeButton() {
		// The overlay window is added once; after that, showing and hiding only toggle visibility.
		if (meButton == null) {
			// The button is a 48 dp square: at density 3, 144 px. It starts at the left edge, 288
			// px from the top.
			int size = (int) (48 * getResources().getDisplayMetrics().density);
			// FLAG_NOT_FOCUSABLE leaves key input with the game and lets touches outside the
			// button pass through.
			params = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.y = size * 2;
			meButton = new ViewLabelImageView(this, null);
			meButton.setImageResource(R.drawable.ic_launcher);
			meButton.setContentDescription("Menu");
			meButton.setOnTouchListener(dragListener);
			meButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMeButtonTap();
				}
			});
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowManager.addView(meButton, params);
		}
		meButton.setVisibility(View.VISIBLE);
		GuiManager.isMeButtonShow = true;
	}

	private void hideMeButton() {
		GuiManager.isMeButtonShow = false;
		if (meButton != null) {
			meButton.setVisibility(View.GONE);
		}
		if (menuLeft != null) {
			menuLeft.hideWithNoAnimation();
			menuLeft.resetParams();
		}
		if (menuRight != null) {
			menuRight.hideWithNoAnimation();
			menuRight.resetParams();
		}
		shownMenu = null;
	}

	private void onMeButtonTap() {
		if (!GuiManager.isCanTouchToMeButton) {
			return;
		}
		// A tap while a menu is open closes that menu instead of opening one.
		if (shownMenu == menuLeft && menuLeft != null) {
			menuLeft.hide();
			shownMenu = null;
		} else if (shownMenu == menuRight && menuRight != null) {
			menuRight.hide();
			shownMenu = null;
		} else if (params.x + params.width / 2 < getResources().getDisplayMetrics().widthPixels / 2) {
			if (menuRight == null) {
				menuRight = new MeLayoutRight(this, menuClickListener);
			}
			menuRight.show(params);
			shownMenu = menuRight;
		} else {
			if (menuLeft == null) {
				menuLeft = new MeLayoutLeft(this, menuClickListener);
			}
			menuLeft.show(params);
			shownMenu = menuLeft;
		}
	}

	private View.OnTouchListener dragListener = new View.OnTouchListener() {
		private int startX, startY;
		private float touchX, touchY;
		private boolean moved;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = params.x;
				startY = params.y;
				touchX = event.getRawX();
				touchY = event.getRawY();
				moved = false;
				// DOWN is consumed to receive MOVE and UP; the click is then fired by hand on UP.
				return true;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - touchX);
				int dy = (int) (event.getRawY() - touchY);
				// Dragging starts only once |dx|+|dy| exceeds the touch slop, so a shaky tap still
				// counts as a click. Once started, it lasts until the next DOWN.
				if (Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
					moved = true;
				}
				if (moved) {
					// Raw screen coordinates are used because the window itself moves under the
					// finger.
					params.x = startX + dx;
					params.y = startY + dy;
					windowManager.updateViewLayout(meButton, params);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!moved) {
					v.performClick();
				}
				return true;
			default:
				return false;
			}
		}
	};
}
