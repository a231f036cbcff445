/*
 * Schedules, cancels and shows the game's local reminder notifications, and forwards network
 * connectivity changes to the Cocos2d-x engine. AlarmReceiver keeps a static table that maps each
 * show type to its message resource. startPush computes the next daily or weekly trigger for each
 * type and registers a broadcast with AlarmManager; when that broadcast comes back with
 * alarm_extra 3, onReceive posts the matching notification. stopPush clears the posted
 * notification and cancels every registered alarm, using the PendingIntent cached in the table or
 * one looked up again. ConnectionReceiver reports the active network type, or -1 when not
 * connected, only while the engine activity exists.
 */
package vn.me.hwcagame;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Acts only as a namespace: both receivers are static nested classes with no state shared between
 * them.
 */
public class Receivers {

    /**
     * Handles its own alarm broadcasts and, depending on the alarm_extra value, starts, stops or
     * displays reminders. All of its state is static, so every instance in the process shares it
     * and it is lost when the process ends.
     */
    public static class AlarmReceiver extends BroadcastReceiver {    	
        public static final String TAG = "theskylight.AlarmReceiver";
        public static final String SHOW_TYPE = "show_type";

    	/**
    	 * The notification light blinks green, on for 300 ms and off for 1000 ms; showNotification
    	 * sets these values directly on the built Notification.
    	 */
    	private static final int LED_COLOR = Color.GREEN;
        private static final int LED_ON_MS = 300;
        private static final int LED_OFF_MS = 1000;
    	
        /**
         * Keys are the show types 1 to 12. Each key also serves as the PendingIntent request code
         * in startPush and stopPush, so the same key always addresses the same alarm. Several keys
         * share one message resource.
         */
        private static HashMap<Integer, Alarm> alarmMap = new HashMap<Integer, Alarm>();
        
        static {
        	alarmMap.put(1, new Alarm(0, R.string.notification1)); // gan 19h20, noi dung: ca lieu
            alarmMap.put(2, new Alarm(0, R.string.notification2)); // gan 11h50, noi dung: long lay
            alarmMap.put(3, new Alarm(0, R.string.notification2)); // gan 17h50, noi dung: long lay
            alarmMap.put(4, new Alarm(0, R.string.notification3)); // gan 15h50, noi dung: 6 lan
            alarmMap.put(5, new Alarm(0, R.string.notification4)); // gan 14h50
            alarmMap.put(6, new Alarm(0, R.string.notification4)); // gan 19h50, noi dung: 3 lan
            alarmMap.put(7, new Alarm(0, R.string.notification6)); // gan tu 20h50, noi dung: cong thanh 
            alarmMap.put(8, new Alarm(0, R.string.notification6)); // gan tu 20h50, noi dung: chuong chien 
            alarmMap.put(9, new Alarm(0, R.string.notification6)); // gan tu 20h50, noi dung: su tu hong lau 
            alarmMap.put(10, new Alarm(0, R.string.notification7)); // gan tu 20h50, noi dung: ma thao
            alarmMap.put(11, new Alarm(0, R.string.notification7)); // gan tu 20h50, noi dung: cot 
            alarmMap.put(12, new Alarm(0, R.string.notification7)); // gan tu 20h50, noi dung: xe van chuyen
        }
        
        // type 1 compares only the time of day, any other type compares the day of week first
        public static boolean isNowTimeBefore(Calendar calendar, int type, int dayOfWeek, int hour, int minute) {
        	// Comparisons are inclusive: with hour 19 and minute 20, a calendar at exactly 19:20
        	// counts as before, so the caller keeps today's date. DAY_OF_WEEK runs from Sunday as
        	// 1 to Saturday as 7. An earlier day in the same Sunday-first week counts as before, a
        	// later one does not, and the same day falls back to the time check.
        	boolean before = false;
        	if (type == 1) {
        		if (calendar.get(Calendar.HOUR_OF_DAY) <= hour) {
        			if (calendar.get(Calendar.HOUR_OF_DAY) == hour) {
        				if (calendar.get(Calendar.MINUTE) <= minute) {
        					before = true;
        				}
        			} else {
        				before = true;
        			}
        		}
        	} else if (calendar.get(Calendar.DAY_OF_WEEK) < dayOfWeek) {
        		before = true;
        	} else if (calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
        		before = isNowTimeBefore(calendar, 1, dayOfWeek, hour, minute);
        	}
        	return before;
        }
        
        @Override 
        public void onReceive(Context context, Intent intent) {
        	// A missing alarm_extra defaults to 1 and stops all reminders; 2 schedules them, and 3
        	// is the value startPush puts on its own broadcasts. Any other value does nothing.
        	int extra = intent.getIntExtra("alarm_extra", 1);
			switch(extra) { 
			case 1:
				stopPush(context);
				break;
			case 2:
				startPush(context);
				break;
			case 3:
				// A missing show type yields 0, which has no table entry, so showNotification
				// posts nothing.
				int show_type = intent.getIntExtra(SHOW_TYPE, 0);
				showNotification(context, show_type);
				break;
			}
        }
        
        /**
         * Rebuilds every alarm from the table: for each show type it finds the next trigger time
         * from the current clock and registers a wakeup broadcast carrying that type.
         * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
         * calling this again reschedules instead of adding a second alarm.
         */
        public static void startPush(Context context) {
        	Log.e("cb_alarm", "startPush");
        	
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Iterator<Map.Entry<Integer, Alarm>> iter = alarmMap.entrySet().iterator();
			while (iter.hasNext()) {
				PendingIntent pintent = null;
				long trigger_time = 0;
				
				Map.Entry<Integer, Alarm> entry = iter.next();

				int show_type = entry.getKey();
	            Alarm alarm = entry.getValue();
	            
				// Each entry needs a fresh Calendar because each case moves the date; a shared one
				// would carry one type's shift into the next.
				Calendar calendar = Calendar.getInstance();
				long nowTime = System.currentTimeMillis();
				calendar.setTimeInMillis(nowTime);
	            // When stopPush looks a PendingIntent up again, it matches on this action string
	            // and request code; PendingIntent matching ignores extras.
	            Intent intent = new Intent("com.yeahworld.theskylight.AlarmReceiver").putExtra(AlarmReceiver.SHOW_TYPE, show_type);
	            intent.putExtra("alarm_extra", 3);
				Log.d(TAG, "[notification_SHOW_TYPE]: " + show_type);
	            
				switch(show_type) {
				case 1: // gan tu 19h20, noi dung: ca lieu
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					// Daily case: if 19:20 has already passed today, move to tomorrow before
					// fixing the time. At 20:05 this gives 19:20 tomorrow, and at 18:00 it gives
					// 19:20 today.
					if (!isNowTimeBefore(calendar, 1, 0, 19, 20)) {
						calendar.add(Calendar.DATE, 1);
					}
					
					calendar.set(Calendar.HOUR_OF_DAY, 19);
					calendar.set(Calendar.MINUTE, 20);
					// Seconds are zeroed, but milliseconds keep their value from the current time.
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 2: // gan tu 11h50, noi dung: long lay
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 1, 0, 11, 50)) {
						calendar.add(Calendar.DATE, 1);
					}
					
					calendar.set(Calendar.HOUR_OF_DAY, 11);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 3: // gan tu 17h50, noi dung: long lay
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 1, 0, 17, 50)) {
						calendar.add(Calendar.DATE, 1);
					}
					
					calendar.set(Calendar.HOUR_OF_DAY, 17);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 4: // gan tu 15h50, noi dung: 6 lan
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 1, 0, 15, 50)) {
						calendar.add(Calendar.DATE, 1);
					}
					
					calendar.set(Calendar.HOUR_OF_DAY, 15);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 5: // gan tu 14h50
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 1, 0, 14, 50)) {
						calendar.add(Calendar.DATE, 1);
					}
					
					calendar.set(Calendar.HOUR_OF_DAY, 14);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 6: // gan tu 19h50, noi dung: 3 lan
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 1, 0, 19, 50)) {
						calendar.add(Calendar.DATE, 1);
					}
					
					calendar.set(Calendar.HOUR_OF_DAY, 19);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 7: // gan tu 20h50, noi dung: cong thanh 
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					// Weekly case for Sunday (day 1): if that day and 20:50 have already passed
					// this week, jump seven days ahead. The next line then moves to the target
					// weekday of the resulting week.
					if (!isNowTimeBefore(calendar, 2, 1, 20, 50)) {
						calendar.add(Calendar.DATE, 7);
					}
					// Offsets by the target weekday minus the current one. On a Monday (2) at
					// 10:00 the check fails, +7 gives next Monday, and 1 - 2 = -1 lands on the
					// following Sunday.
					calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));
					
					calendar.set(Calendar.HOUR_OF_DAY, 20);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 8: // gan tu 20h50, noi dung: chuong chien 
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					// Same pattern for Tuesday (3). On a Monday (2) the check passes, no week is
					// added, and 3 - 2 = +1 gives tomorrow at 20:50. On a Thursday (5) the check
					// fails: +7, then 3 - 5 = -2, gives Tuesday of next week.
					if (!isNowTimeBefore(calendar, 2, 3, 20, 50)) {
						calendar.add(Calendar.DATE, 7);
					}
					calendar.add(Calendar.DATE, 3 - calendar.get(Calendar.DAY_OF_WEEK));
					
					calendar.set(Calendar.HOUR_OF_DAY, 20);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 9: // gan tu 20h50, noi dung: su tu hong lau 
					// In Calendar numbering, days 5, 2, 4 and 6 in this and the following cases
					// are Thursday, Monday, Wednesday and Friday.
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 2, 5, 20, 50)) {
						calendar.add(Calendar.DATE, 7);
					}
					calendar.add(Calendar.DATE, 5 - calendar.get(Calendar.DAY_OF_WEEK));
					
					calendar.set(Calendar.HOUR_OF_DAY, 20);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 10: // gan tu 20h50, noi dung: ma thao
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 2, 2, 20, 50)) {
						calendar.add(Calendar.DATE, 7);
					}
					calendar.add(Calendar.DATE, 2 - calendar.get(Calendar.DAY_OF_WEEK));
					
					calendar.set(Calendar.HOUR_OF_DAY, 20);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 11: // gan tu 20h50, noi dung: cot 
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 2, 4, 20, 50)) {
						calendar.add(Calendar.DATE, 7);
					}
					calendar.add(Calendar.DATE, 4 - calendar.get(Calendar.DAY_OF_WEEK));
					
					calendar.set(Calendar.HOUR_OF_DAY, 20);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 12: // gan tu 20h50, noi dung: xe van chuyen
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 2, 6, 20, 50)) {
						calendar.add(Calendar.DATE, 7);
					}
					calendar.add(Calendar.DATE, 6 - calendar.get(Calendar.DAY_OF_WEEK));
					
					calendar.set(Calendar.HOUR_OF_DAY, 20);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				case 13: // gan tu 20h50
					pintent = PendingIntent.getBroadcast(context, show_type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					if (!isNowTimeBefore(calendar, 2, 7, 20, 50)) {
						calendar.add(Calendar.DATE, 7);
					}
					calendar.add(Calendar.DATE, 7 - calendar.get(Calendar.DAY_OF_WEEK));
					
					calendar.set(Calendar.HOUR_OF_DAY, 20);
					calendar.set(Calendar.MINUTE, 50);
					calendar.set(Calendar.SECOND, 0);
					trigger_time = calendar.getTimeInMillis();
					break;
				}
				
				// pintent stays null only for a key that matches no case, so such an entry is
				// skipped without scheduling.
				if (pintent != null) {
					// Caching the PendingIntent lets stopPush cancel it within the same process
					// without looking it up again.
					alarm.intent = pintent;
					
					// Only types 1, 2 and 5 repeat daily through AlarmManager. Every other type
					// fires once, including the daily-time types 3, 4 and 6, and is rearmed only
					// when startPush runs again.
					if (show_type == 1 || show_type == 2 || show_type == 5) {
						am.setRepeating(AlarmManager.RTC_WAKEUP , trigger_time, AlarmManager.INTERVAL_DAY, pintent);
					}
					else {
						am.set(AlarmManager.RTC_WAKEUP , trigger_time, pintent);
					}
				}
			}
        }
        
        /**
         * Removes the posted reminder and cancels every alarm in the table. Each cached
         * PendingIntent is cleared afterwards, so the table again shows no pending alarm.
         */
        public static void stopPush(Context context) {
        	Log.e("cb_alarm", "stopPush");
        	
        	//remove all notficattions
        	NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	if (notifyMgr != null) {
        		// Id 0 is the only id showNotification uses, so this clears the single reminder it
        		// may have posted.
        		notifyMgr.cancel(0);
        	}
        	
        	//remove all schedules
        	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        	if (am != null) {
	        	Iterator<Map.Entry<Integer, Alarm>> iter = alarmMap.entrySet().iterator();
	            while (iter.hasNext()) {
	                Map.Entry<Integer, Alarm> entry = iter.next();
	                Alarm alarm = entry.getValue();
	                if (alarm.intent == null) { // scheduled by an earlier process
	                	// FLAG_NO_CREATE returns null instead of creating a PendingIntent when no
	                	// matching broadcast is registered, so types that were never scheduled are
	                	// skipped.
	                	alarm.intent = PendingIntent.getBroadcast(context, entry.getKey(), new Intent("com.yeahworld.theskylight.AlarmReceiver"), PendingIntent.FLAG_NO_CREATE);
	                }
	                if (alarm.intent != null) {
	                	am.cancel(alarm.intent);
	                	alarm.intent = null;
	                }
	            }
        	}
        }
        
        /**
         * Looks up the message for the show type and posts it under id 0, so each new reminder
         * replaces the previous one; unknown types are ignored. Tapping the notification opens
         * clientapp.
         */
        private static void showNotification(Context context, int show_type) { 
        	Log.e("cb_alarm", "notification : " + show_type);
        	
        	Alarm alarm = alarmMap.get(show_type);
            if (alarm != null) {
            	CharSequence text = context.getString(alarm.resId); 
            	// With request code 0 and flags 0, every notification shares one activity
            	// PendingIntent.
            	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, clientapp.class), 0); 
            	Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(text).setWhen(System.currentTimeMillis())
            			.setContentTitle(context.getString(R.string.app_name)).setContentText(text).setContentIntent(contentIntent).build();
            	notification.ledARGB = LED_COLOR;
            	notification.ledOnMS = LED_ON_MS;
            	notification.ledOffMS = LED_OFF_MS;
            	// The LED fields take effect only with FLAG_SHOW_LIGHTS set; vibration is added on
            	// top of the builder's defaults.
            	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            	notification.defaults |= Notification.DEFAULT_VIBRATE;
 	        
            	NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
            	if (notifyMgr != null) {
            		notifyMgr.notify(0, notification); 
            	}
            }
        }
        
        /**
         * A table entry: resId is the string shown in the notification, and intent is the
         * PendingIntent last scheduled for the type, or null when none is known.
         */
        private static class Alarm {
        	public PendingIntent intent = null;
        	public int period = 0;
        	public int resId = 0;
        	
        	public Alarm(int period, int resId) {
        		this.period = period;
        		this.resId = resId;
        	}
        }
        
        /**
         * Reads from the private theskylightPrefsFile preferences and returns def when the key is
         * absent.
         */
        public static int getIntegerForKey(Context context, String key, int def)
        {
		    SharedPreferences settings = context.getSharedPreferences("theskylightPrefsFile", Context.MODE_PRIVATE);
		    return settings.getInt(key, def);
        }
        
        /**
         * Uses the same preferences store as getIntegerForKey.
         */
        public static String getStringForKey(Context context, String key, String def)
        {
		    SharedPreferences settings = context.getSharedPreferences("theskylightPrefsFile", Context.MODE_PRIVATE);
		    return settings.getString(key, def);
        }
        
        /**
         * Returns the smallest nonzero value among manor_cd1 to manor_cd3, treating 0 as unset, or
         * 0 when all three are unset. With cd1 = 0, cd2 = 50 and cd3 = 30, min goes from 0 to 50
         * to 30.
         */
        public static int getManorMinTime(Context context)
        {
        	int min = getIntegerForKey(context, "manor_cd1", 0);
        	for (int i=2;i<=3;++i) {
        		int time = getIntegerForKey(context, "manor_cd" + i, 0);
        		if (time!=0 && (min==0 || time<min)) {
        			min = time;
        		}
        	}
        	return min;
        }
    }

    /**
     * Forwards connectivity broadcasts to the engine as a network type code.
     */
    public static class ConnectionReceiver extends BroadcastReceiver {	
        public static final String TAG = "theskylight.ConnectionReceiver";
        
        @Override 
        public void onReceive(Context context, Intent intent) {
        	ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo ni = mgr.getActiveNetworkInfo();
        	// The first flag is true when there is no active network; the second is true when the
        	// engine activity exists.
        	Log.d(TAG, String.format("network change %s Activity %s", Boolean.toString(ni==null), Boolean.toString(Cocos2dxActivity.getInstance() != null)));
			// Without a live engine activity, the change is only logged and nothing is forwarded.
			if ( Cocos2dxActivity.getInstance() != null) {
				if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
					// Passes ConnectivityManager's type constant for the active network.
					Cocos2dxHelper.notifyNetworkType(ni.getType());	
				} else {
					// -1 stands for any state other than connected, including having no active
					// network at all.
					Cocos2dxHelper.notifyNetworkType(-1) ;
				}
				
			}

        }
    }
}
