/*
 * Static helpers for user messages and debug logging. Toasts are moved to the UI thread with
 * runOnUiThread, the alert is shown directly, and debug text goes to logcat and, for String
 * messages, also to the logger returned by Payment.getInstance().
 */
package com.me.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import vn.lanbevan.paymentsdk.Payment;

public class Log {

	/**
	 * Shows the dialog without switching threads, so callers must already be on the UI thread; the
	 * single button only cancels the dialog.
	 */
	public static void showDisconnectAlert(Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle("Lỗi kết nối")
		.setMessage("Xin vui lòng kết nối 3G/Internet để thực hiện chức năng này.")
		.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Shows a long toast and cancels it after duration seconds, e.g. 1.5 gives a 1500 ms delay;
	 * this can shorten the display but cannot extend it past the long length.
	 */
	public static void makeToast(final Activity activity, final String msg, final float duration) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Toast toast = Toast.makeText(activity, msg, android.widget.Toast.LENGTH_LONG);
				toast.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						toast.cancel();
					}
				}, (int) (duration * 1000));
			}
		});
	}

	public static void makeToastShort(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void makeToastLong(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, android.widget.Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void debug(String msg) {
		android.util.Log.d("PaymentSDK", msg);
		Payment.getInstance().getLogger().d("PaymentSDK", msg);
	}

	public static void debug(String tag, String msg) {
		android.util.Log.d(tag, msg);
		Payment.getInstance().getLogger().d(tag, msg);
	}

	/**
	 * The Throwable overloads write only to logcat, with an empty message followed by the stack
	 * trace.
	 */
	public static void debug(Throwable e) {
		android.util.Log.d("PaymentSDK", "", e);
	}

	public static void debug(String tag, Throwable e) {
		android.util.Log.d(tag, "", e);
	}
}
