/*
 * Receives push events through the GCM base service: registration results and errors are logged
 * and forwarded to a static callback, and each incoming message becomes a system notification.
 * onMessage reads the "message", "type" and "data" extras, parses "data" as a JSON array and hands
 * all three to displayNotification. displayNotification picks the tap action from the type, builds
 * the notification and may attach a downloaded picture. The static callback is shared state, so
 * the host sets it before registering if it wants the registration result.
 */
package vn.lanbevan.mobo.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONException;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Set by the host before registering; while null, registration results and errors are only
     * logged.
     */
    public static IPushNotificationCallback onRegisterCompleted = null;

    @Override
    protected void onError(Context context, String errorId) {
        Log.d("Register Push Notification", errorId);
        if (onRegisterCompleted != null) {
        	onRegisterCompleted.onFail(errorId);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        String type = intent.getStringExtra("type");
        
        try {
            String data = intent.getStringExtra("data");
            // A missing "data" extra becomes an empty array, so a message still reaches
            // displayNotification; malformed JSON is printed and no notification is shown.
            JSONArray links = new JSONArray(data == null ? "[]" : data);
            displayNotification(context, message, type, links);
        } catch (JSONException e) {
            e.printStackTrace();
        }                           
    }

    @Override
    protected void onRegistered(Context context, String regId) {
    	Log.i("regID", regId);
        if (onRegisterCompleted != null) {
        	onRegisterCompleted.onOK(regId);
        }
    }

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d("Register Push Notification", regId);
	}
    
    /**
     * Index 0 of links is never read: each type's payload starts at index 1. Any exception thrown
     * anywhere in the body, including a missing index, is printed and the notification is dropped.
     */
    private void displayNotification(Context context, String message, String type, JSONArray links) {
        try {
            String packName = "";
            String link_icon = null;
            String appName = "";
            int icon = -1;
            Intent mIntent = null;
            // If the lookup of this app's own package fails, the title stays empty and the small
            // icon stays -1.
            try {
                packName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packName, 0);
                PackageManager packageManager = context.getPackageManager();                    
                icon = appInfo.icon;
                appName = packageManager.getApplicationLabel(appInfo).toString();
            } catch (final PackageManager.NameNotFoundException e) {
            }
            // Type "1" opens this app; an icon link is taken from index 1 only when the array has
            // at least two entries.
            if ("1".equals(type)) {
                /*
                 * 1 string link icon  //optional
                 */                                
                if (links.length() >= 2) {
                    link_icon = links.getString(1);
                }
                mIntent = context.getPackageManager().getLaunchIntentForPackage(packName);                                            
            } else if("2".equals(type)) {
                /*1 string game package name
                 * 2 string link market or apk
                 * 3 string link icon  //optional
                 */
                final String gamePackageName = links.getString(1);
                String gameLinkDownLoad = links.getString(2);
                // If the named package is installed, a tap launches it. Otherwise an http or https
                // link at index 2 is opened with a view intent. Any other value falls back to a
                // market details URI built from the package name, and the link at index 2 is then
                // unused.
                if(isExistApp(context, gamePackageName)){
                    mIntent = context.getPackageManager().getLaunchIntentForPackage(gamePackageName);
                }else {
                	if (gameLinkDownLoad.startsWith("https://") || gameLinkDownLoad.startsWith("http://")) {
                		mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameLinkDownLoad));
                		// The view intent is pinned to that browser activity only when its package
                		// is installed; otherwise the system chooses the handler.
                		if (isExistApp(context, "com.android.browser")) {
                			mIntent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
                		}
                	} else {
                		mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+gamePackageName));
                	}                    
                }
                // The optional icon sits at index 3, so it is read only from arrays with four or
                // more entries.
                if (links.length() >= 4) {
                    link_icon = links.getString(3);
                }
            } else if ("3".equals(type)) {
                /*
                 * 1 string link download
                 * 2 string link icon              
                 */
                String link = links.getString(1);
                // For type "3", index 1 is the link to open and index 2 is the optional icon, read
                // only when three or more entries exist.
                if (links.length() >= 3) {
                    link_icon = links.getString(2);
                }
                mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                if (isExistApp(context, "com.android.browser")) {
                    mIntent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
                }
            }
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            // The intent chosen above becomes the tap action, and auto-cancel removes the
            // notification once it is tapped. Because notify is called with id 0, each new message
            // replaces the previous notification.
            builder.setWhen(System.currentTimeMillis())
            .setTicker(message)
            .setContentTitle(appName)
            .setContentText(message)
            .setContentIntent(
                PendingIntent.getActivity(context, 0, mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0))
            .setAutoCancel(true);
            builder.setSmallIcon(icon);
            if (link_icon != null) {
            	try {
            		// The picture is downloaded synchronously on the service's worker thread. A
            		// failure or a null bitmap leaves the plain text notification.
            		Bitmap message_bitmap = ImageDownloader.download(link_icon);
                    if (message_bitmap != null) {
                    	builder.setStyle(new NotificationCompat.BigPictureStyle()
                    	.bigPicture(message_bitmap));
                    }
            	} catch (Exception e) {
            	}                
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.getNotification());
		} catch (Exception e) {
			e.printStackTrace();
		}        
    }

    /**
     * Returns true when the package manager knows the package and false when it throws
     * NameNotFoundException.
     */
    public  boolean isExistApp(Context context, String AppID){
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(AppID, PackageManager.GET_META_DATA);
            installed =true;
        } catch (PackageManager.NameNotFoundException e) {
            installed =false;
        }
        return installed;
    }
}
