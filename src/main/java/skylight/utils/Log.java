/*
 * Static helpers for user messages and debug output. The dialog and toast helpers show UI tied to
 * a given Activity, and the toast helpers post their work through runOnUiThread so they can be
 * called from any thread. The debug helpers for strings write to logcat and also to the logger
 * held by the EventFBManager singleton, while the Throwable overloads write only to logcat.
 */
package skylight.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import vn.lanbevan.skylightsdk.EventFBManager;

public class Log {

    /**
     * Shows a connection-error dialog whose single button only cancels it. Needs a live Activity
     * because the builder is bound to it.
     */
    public static void showDisconnectAlert(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Lỗi kết nối").setMessage("Xin vui lòng kết nối 3G/Internet để thực hiện chức năng này.").setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.show();
    }

    /**
     * Shows a long toast and cancels it after duration seconds. The value is truncated to whole
     * milliseconds, so 1.5 becomes 1500 ms and 0.0009 becomes 0.
     */
    public static void makeToast(final Activity context, final String msg, final float duration) {
        context.runOnUiThread(new Runnable(){
            public void run(){
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
        // Created inside run, so it binds to the UI thread's looper, and the delayed cancel runs
        // on that thread too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
           public void run() {
              toast.cancel();
           }
        }, (int)(duration * 1000));
            }
        });
    }

    public static void makeToastShort(final Activity context, final String msg) {
        context.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    public static void makeToastLong(final Activity context, final String msg) {
        context.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Uses the fixed tag "SkylightSDK" and needs EventFBManager.getInstance() to return an
     * instance with a non-null logger.
     */
    public static void debug(String msg) {
        android.util.Log.d("SkylightSDK", msg);
        EventFBManager.getInstance().getLogger().d("SkylightSDK", msg);
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
        EventFBManager.getInstance().getLogger().d(tag, msg);
    }

    /**
     * Logs with an empty message so that logcat prints only the stack trace.
     */
    public static void debug(Throwable e) {
        android.util.Log.d("SkylightSDK", "", e);
    }

    public static void debug(String tag, Throwable e) {
        android.util.Log.d(tag, "", e);
    }
}
