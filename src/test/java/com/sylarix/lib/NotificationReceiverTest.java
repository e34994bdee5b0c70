/*
 * Drives local notifications end to end: tests queue entries with SylarixNotifications, schedule
 * them, fire the resulting alarm through the AlarmManager shadow and inspect what
 * NotificationReceiver posts. Each test starts from a freshly set-up GameActivity and reads alarms
 * and posted notifications through the two shadows kept in fields. The scheduled entries live in
 * the "__NOTIFICATIONS__" preference as a JSON array, and the last shown entry is read back as
 * JSON through getLastLocalNotificationData. The first two tests sleep until an entry is due by
 * the wall clock before firing its alarm.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sylarix.township.R;
import com.sylarix.township.lib.GameActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications, from the engine's calls to the alarm and what the receiver shows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
	private ActivityController<GameActivity> controller;
	private Context context;
	private ShadowAlarmManager alarms;
	/**
	 * Holds posted notifications by id; posting again under the same id replaces the earlier one,
	 * which soundAndTextRules relies on.
	 */
	private ShadowNotificationManager shown;

	/**
	 * Runs before each test, so the shadows always come from the context Sylarix hands back after
	 * this test's own launch.
	 */
	@Before
	public void launch() throws Exception {
		// Sylarix caches the preferences of the first test's application; each test has its own.
		clearSylarix("mPreferences");
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		context = Sylarix.getApplicationContext();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static void clearSylarix(String... fields) throws Exception {
		for (String name : fields) {
			Field f = Sylarix.class.getDeclaredField(name);
			f.setAccessible(true);
			// A null target works only for static fields; the cached value is set to null so
			// nothing from an earlier launch stays in it.
			f.set(null, null);
		}
	}

	/** The one alarm: RTC, for the receiver, at about when. */
	private ScheduledAlarm assertOneAlarm(long when) {
		List<ScheduledAlarm> list = alarms.getScheduledAlarms();
		// Exactly one pending alarm: a later schedule call must replace the earlier alarm rather
		// than add one, and the 1000 ms tolerance absorbs the gap between reading the clock and
		// scheduling.
		assertEquals(1, list.size());
		ScheduledAlarm a = list.get(0);
		assertEquals(AlarmManager.RTC, a.type);
		assertTrue("alarm at " + a.triggerAtTime + ", wanted " + when, Math.abs(a.triggerAtTime - when) < 1000);
		assertEquals(NotificationReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		return a;
	}

	private void fire(ScheduledAlarm a) {
		alarms.fireAlarm(a);
		// Firing only delivers the broadcast; idling the main looper runs the receiver and what it
		// posts there before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dueOnesShowWhileHiddenAndTheNextAlarmIsSet() throws Exception {
		// The first notification call of the process, as when the engine adds them without clearing first.
		long t0 = System.currentTimeMillis();
		// Added out of time order, 3600 s before 2 s, so an alarm at t0 + 2000 shows that
		// scheduling picks the earliest entry, not the last added.
		SylarixNotifications.addLocalNotification("Later", 3600, "none", "ev2");
		SylarixNotifications.addLocalNotification("Your crops are ready", 2, "Default", "ev1");
		SylarixNotifications.scheduleLocalNotifications();
		ScheduledAlarm a = assertOneAlarm(t0 + 2000);
		JSONArray stored = new JSONArray(Sylarix.getPreferences().getString("__NOTIFICATIONS__", ""));
		// Both entries are stored, not only the one the alarm was set for, which is what lets the
		// next alarm be set later.
		assertEquals(2, stored.length());

		Thread.sleep(2200);
		// Visible game: nothing shown, the due one is dropped and the next alarm set.
		fire(a);
		assertEquals(0, shown.size());
		// With the game visible nothing is posted, yet the fired entry is consumed: the only alarm
		// left is ev2's, 3600 * 1000 = 3,600,000 ms after t0.
		a = assertOneAlarm(t0 + 3600 * 1000);

		// Put the due one back and hide the game: it shows.
		SylarixNotifications.addLocalNotification("Your crops are ready", 2, "Default", "ev1");
		SylarixNotifications.scheduleLocalNotifications();
		a = assertOneAlarm(System.currentTimeMillis() + 2000);
		// Pausing and stopping the activity is what lets the next firing post a notification.
		controller.pause().stop();
		Thread.sleep(2200);
		long shownAt = System.currentTimeMillis();
		fire(a);
		Notification n = shown.getNotification(NotificationReceiver.NOTIFICATION_MODE_LOCAL);
		assertNotNull(n);
		assertEquals(1, shown.size());
		assertEquals("Your crops are ready", shadowOf(n).getContentText().toString());
		assertEquals(context.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
		assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
		assertNotNull(n.getLargeIcon());
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(context.getString(R.string.app_launch_activity), open.getComponent().getClassName());
		// A tap opens the launch activity with the event id carried in the data URI's query.
		assertEquals(Uri.parse("township://go/notification?type=10&id=ev1"), open.getData());
		assertOneAlarm(t0 + 3600 * 1000);

		JSONObject last = new JSONObject(SylarixNotifications.getLastLocalNotificationData());
		assertEquals("ev1", last.getString("eventId"));
		assertEquals(false, last.getBoolean("touched"));
		// The stored time is in seconds, so the millisecond reading is divided by 1000; two
		// seconds of slack cover the firing delay.
		assertTrue(Math.abs(last.getLong("time") - shownAt / 1000) <= 2);
		SylarixNotifications.processLocalNotification("ev1");
		last = new JSONObject(SylarixNotifications.getLastLocalNotificationData());
		assertEquals(true, last.getBoolean("touched"));
		assertEquals(0, last.getLong("time"));

		// Clears alarms, posted notifications, the stored list (its key is removed, not emptied)
		// and the last-shown record, which then reads as an empty string.
		SylarixNotifications.removeAllNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, shown.size());
		assertNull(Sylarix.getPreferences().getString("__NOTIFICATIONS__", null));
		assertEquals("", SylarixNotifications.getLastLocalNotificationData());
	}

	@Test
	public void anAlarmInAFreshProcessRecordsWhatItShows() throws Exception {
		SylarixNotifications.addLocalNotification("Your crops are ready", 1, "Default", "ev3");
		SylarixNotifications.scheduleLocalNotifications();
		ScheduledAlarm a = assertOneAlarm(System.currentTimeMillis() + 1000);
		controller.pause().stop().destroy();
		// the process is gone: Android starts a new one for the receiver alone
		clearSylarix("mActivity", "mContext", "mPreferences");
		Thread.sleep(1200);
		fire(a);
		assertEquals("Your crops are ready", shadowOf(shown.getNotification(NotificationReceiver.NOTIFICATION_MODE_LOCAL)).getContentText().toString());
		JSONObject last = new JSONObject(SylarixNotifications.getLastLocalNotificationData());
		assertEquals("ev3", last.getString("eventId"));
		assertEquals(false, last.getBoolean("touched"));
	}

	@Test
	public void soundAndTextRules() {
		SylarixNotifications.NotificationData d = new SylarixNotifications.NotificationData();
		d.eventId = "e";
		d.message = "A message long enough to need the expanded text style here";
		d.sound = "none";
		NotificationReceiver.showNotification(context, d, NotificationReceiver.NOTIFICATION_MODE_LOCAL);
		Notification n = shown.getNotification(NotificationReceiver.NOTIFICATION_MODE_LOCAL);
		// Sound "none" leaves only vibration in the defaults and sets no sound URI.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		assertNull(n.sound);
		assertEquals(d.message, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		d.message = "Short";
		d.sound = "harvest";
		NotificationReceiver.showNotification(context, d, NotificationReceiver.NOTIFICATION_MODE_LOCAL);
		n = shown.getNotification(NotificationReceiver.NOTIFICATION_MODE_LOCAL);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		// A named sound becomes a raw resource URI of this package, and the defaults stay vibrate
		// only.
		assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/raw/harvest"), n.sound);
		// The short message gets no big text extra, so the expanded style depends on the message
		// length.
		assertNull(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
	}
}
