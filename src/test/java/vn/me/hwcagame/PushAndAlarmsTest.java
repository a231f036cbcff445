package vn.me.hwcagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gcm.GCMRegistrar;

import vn.me.hwcagame.stubs.StandIns;
import vn.me.hwcagame.testsupport.Game;

/** Push notifications and the game's reminders, delivered as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAlarmsTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		Game.fresh();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		Game.settle();
	}

	@Test
	public void theStartRegistersWithGcmAndStoresTheDeviceToken() {
		Game.launch();

		// Registration and the token upload run asynchronously after launch, so the test waits for
		// the server call before reading the registration id.
		Game.waitUntil("store_device_token", () -> !StandIns.calls("user/store_device_token").isEmpty());
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		// The token sent to user/store_device_token must be exactly the id GCMRegistrar stored.
		assertEquals(regId, StandIns.calls("user/store_device_token").get(0).get("device_token"));
	}

	@Test
	public void aPushMessageOpensTheGameWithItsPicture() {
		// The data is a JSON array as the push server sends it; for type "1" the second element is
		// a picture URL, which ends up as EXTRA_PICTURE.
		push("1", "Quà tặng đang chờ bạn", "[\"\",\"http://static.example/push.png\"]");

		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Quà tặng đang chờ bạn", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
		assertEquals(clientapp.class.getName(), opened(n).getComponent().getClassName());
	}

	@Test
	public void aPushMessageWithoutLinksShowsItsText() {
		// A null data extra must still give a notification that shows the message text.
		push("1", "Sự kiện mới", null);
		assertEquals("Sự kiện mới", last().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void pushLinksOpenTheOtherGamesStorePageOrTheLink() throws Exception {
		// the device's browser is not the stock one
		ComponentName browser = new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.App");
		// The browser declares a default-category http VIEW filter, so that resolveActivity with
		// MATCH_DEFAULT_ONLY can find it.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

		push("2", "Game mới", "[\"\",\"vn.other.game\",\"market\"]");
		assertEquals("market://details?id=vn.other.game", opened(last()).getDataString());

		// If the third element is anything else, it is opened as the link itself.
		push("2", "Game mới", "[\"\",\"vn.other.game\",\"http://static.example/page/other\"]");
		assertEquals("http://static.example/page/other", opened(last()).getDataString());
		// The intent must resolve to whatever browser is installed, so it cannot be tied to the
		// stock browser's component.
		assertNotNull(app.getPackageManager().resolveActivity(opened(last()), PackageManager.MATCH_DEFAULT_ONLY));

		push("3", "Tin tức", "[\"\",\"http://static.example/page/news\"]");
		assertEquals(Intent.ACTION_VIEW, opened(last()).getAction());
		assertEquals("http://static.example/page/news", opened(last()).getDataString());
		assertNotNull(app.getPackageManager().resolveActivity(opened(last()), PackageManager.MATCH_DEFAULT_ONLY));
	}

	@Test
	public void leavingTheGameSchedulesTheRemindersAndComingBackCancelsThem() {
		ActivityController<clientapp> game = Game.launch();
		Calendar now = Calendar.getInstance();
		game.pause().stop();
		// Twelve alarms are expected, one for each show_type from 1 to 12; row 0 of when is
		// unused.
		Game.waitUntil("the reminders", () -> alarms().size() == 12);

		// show_type -> day of week (weekly ones, Sunday = 1), hour, minute; each at the next such time not yet passed
		int[][] when = { {}, { 0, 19, 20 }, { 0, 11, 50 }, { 0, 17, 50 }, { 0, 15, 50 }, { 0, 14, 50 }, { 0, 19, 50 },
				{ 1, 20, 50 }, { 3, 20, 50 }, { 5, 20, 50 }, { 2, 20, 50 }, { 4, 20, 50 }, { 6, 20, 50 } };
		// The comparison works to the minute, so a reminder due in the current minute still counts
		// as not passed. This matches isNowTimeBefore returning true at 19:20 for 19:20.
		Calendar thisMinute = (Calendar) now.clone();
		thisMinute.set(Calendar.SECOND, 0);
		thisMinute.set(Calendar.MILLISECOND, 0);
		for (ScheduledAlarm alarm : alarms()) {
			int type = shadowOf(alarm.operation).getSavedIntent().getIntExtra("show_type", 0);
			Calendar expected = (Calendar) thisMinute.clone();
			expected.set(Calendar.HOUR_OF_DAY, when[type][1]);
			expected.set(Calendar.MINUTE, when[type][2]);
			// This moves a day at a time until the time is not passed and, for weekly types, the
			// weekday matches. For example, at Thursday 19:30, type 1 (daily 19:20) is expected
			// Friday at 19:20, and type 8 (Tuesday 20:50) the next Tuesday.
			while (expected.before(thisMinute) || when[type][0] != 0 && expected.get(Calendar.DAY_OF_WEEK) != when[type][0]) {
				expected.add(Calendar.DATE, 1);
			}
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			// Seconds must be 0; the date and time are compared as text so that a failure shows
			// both.
			assertEquals("type " + type, String.format("%tF %d:%d:0", expected, when[type][1], when[type][2]),
					String.format("%tF %d:%d:%d", at, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
			// Only types 1, 2 and 5 repeat daily; the rest are one-shot, with interval 0.
			assertEquals("type " + type, type == 1 || type == 2 || type == 5 ? AlarmManager.INTERVAL_DAY : 0,
					alarm.getIntervalMs());
		}

		// With alarm_extra 3 and show_type 4, the notification shows notification3 and opens
		// clientapp.
		app.sendBroadcast(reminder(3).putExtra("show_type", 4));
		Game.waitUntil("the reminder", () -> shadowOf(notifications).size() == 1);
		assertEquals(app.getString(R.string.notification3), last().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(clientapp.class.getName(), opened(last()).getComponent().getClassName());

		// Coming back cancels every scheduled alarm and also clears the reminder already shown.
		game.restart().resume();
		Game.waitUntil("no reminder", () -> alarms().isEmpty() && shadowOf(notifications).size() == 0);
	}

	@Test
	public void comingBackAfterTheProcessDiedCancelsTheReminders() throws Exception {
		// The activity is destroyed as well, not just stopped, before the process is taken away.
		Game.launch().pause().stop().destroy();
		Game.waitUntil("the reminders", () -> alarms().size() == 12);

		// the system kills the process: the receiver's state is gone, the scheduled alarms stay
		for (Object alarm : ReflectionHelpers.<Map<Integer, ?>>getStaticField(Receivers.AlarmReceiver.class, "alarmMap").values()) {
			// Nulling the saved intents imitates the receiver's memory being lost. Cancelling on
			// the next launch must still remove the alarms that AlarmManager holds.
			ReflectionHelpers.setField(alarm, "intent", null);
		}
		// A new process starts with fresh SDK singletons.
		Game.fresh();
		Game.launch();
		Game.waitUntil("no reminder", () -> alarms().isEmpty());
	}

	@Test
	public void theManorTimeIsTheShortestCooldownSet() {
		// A cooldown of 0 counts as unset, so the minimum is 120, not 0.
		app.getSharedPreferences("theskylightPrefsFile", Context.MODE_PRIVATE).edit()
				.putInt("manor_cd1", 0).putInt("manor_cd2", 300).putInt("manor_cd3", 120).commit();
		assertEquals(120, Receivers.AlarmReceiver.getManorMinTime(app));
	}

	@Test
	public void reminderTimeIsBeforeUpToItsMinuteAndItsDayOfWeek() {
		// Calendar.set leaves the seconds at the current time; this date is a Thursday.
		Calendar thursday1920 = Calendar.getInstance();
		thursday1920.set(2026, Calendar.DECEMBER, 10, 19, 20);
		// Mode 1 ignores the weekday. A target in the same minute is still before, and one a
		// minute earlier is not.
		assertTrue(Receivers.AlarmReceiver.isNowTimeBefore(thursday1920, 1, 0, 19, 20));
		assertTrue(Receivers.AlarmReceiver.isNowTimeBefore(thursday1920, 1, 0, 20, 0));
		assertFalse(Receivers.AlarmReceiver.isNowTimeBefore(thursday1920, 1, 0, 19, 19));
		assertFalse(Receivers.AlarmReceiver.isNowTimeBefore(thursday1920, 1, 0, 18, 50));
		// Mode 2 compares within the week starting on Sunday: Friday is ahead, the same Thursday
		// later is ahead, and Monday has already passed.
		assertTrue(Receivers.AlarmReceiver.isNowTimeBefore(thursday1920, 2, Calendar.FRIDAY, 8, 0));
		assertTrue(Receivers.AlarmReceiver.isNowTimeBefore(thursday1920, 2, Calendar.THURSDAY, 20, 50));
		assertFalse(Receivers.AlarmReceiver.isNowTimeBefore(thursday1920, 2, Calendar.THURSDAY, 19, 0));
		assertFalse(Receivers.AlarmReceiver.isNowTimeBefore(thursday1920, 2, Calendar.MONDAY, 20, 50));
	}

	@Test
	public void connectionChangesReachTheEngineWhileTheGameLives() {
		ActivityController<clientapp> game = Game.launch();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Game.waitUntil("wifi", () -> Cocos2dxHelper.getNetworkType() == ConnectivityManager.TYPE_WIFI);

		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With no active network, the engine sees -1.
		Game.waitUntil("offline", () -> Cocos2dxHelper.getNetworkType() == -1);

		// Once the activity is destroyed, connectivity changes no longer reach the engine, so it
		// keeps -1.
		game.pause().stop().destroy();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The condition holds at once, so this only runs one looper step to deliver the broadcast.
		Game.waitUntil("the broadcast", () -> true);
		assertEquals(-1, Cocos2dxHelper.getNetworkType());
	}

	/** GCM delivers a message: type and data links as the push server sends them. */
	private void push(String type, String message, String links) {
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		// The last notification is remembered so that the wait can tell a new one from the earlier
		// one, compared by identity.
		Notification before = shown.isEmpty() ? null : shown.get(shown.size() - 1);
		// setPackage limits the broadcast to this app's GCM receiver.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("type", type).putExtra("message", message).putExtra("data", links));
		Game.waitUntil("the notification of " + message,
				() -> !shadowOf(notifications).getAllNotifications().isEmpty() && last() != before);
	}

	private Notification last() {
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		return all.get(all.size() - 1);
	}

	private static Intent opened(Notification n) {
		PendingIntent content = n.contentIntent;
		// Robolectric keeps the intent that the PendingIntent wraps; this is the screen a tap
		// would open.
		return shadowOf(content).getSavedIntent();
	}

	private static Intent reminder(int extra) {
		return new Intent("com.yeahworld.theskylight.AlarmReceiver").putExtra("alarm_extra", extra);
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}
}
