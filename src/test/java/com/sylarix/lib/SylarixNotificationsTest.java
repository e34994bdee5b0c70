/*
 * Robolectric tests that feed push Bundles and warning calls through a launched game activity and
 * check what the notification manager shows and what the engine later receives. Each test starts
 * by clearing Sylarix's static preferences field by reflection, launching GameActivity and
 * removing all notifications. Pushes are posted on the main looper with a delay, so tests move its
 * clock forward with idleFor to watch spaced notifications appear in the shadow notification
 * manager. Engine-bound calls only show up once frame() renders a frame, so each test runs it
 * before counting calls.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sylarix.township.lib.GameActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages and warnings. */
@RunWith(RobolectricTestRunner.class)
public class SylarixNotificationsTest {
	/**
	 * Remote pushes share one untagged notification id, so each new remote notification replaces
	 * the one shown before.
	 */
	private static final int REMOTE = NotificationReceiver.NOTIFICATION_MODE_REMOTE;
	private static final int WARN = NotificationReceiver.NOTIFICATION_MODE_WARN;
	private ActivityController<GameActivity> controller;
	private Context context;
	private ShadowNotificationManager shown;

	@Before
	public void launch() throws Exception {
		// Sylarix caches the preferences of the first test's application; each test has its own.
		Field prefs = Sylarix.class.getDeclaredField("mPreferences");
		prefs.setAccessible(true);
		// Static field, so the receiver passed to set is null; a cleared field makes the next
		// getPreferences come from this test's application.
		prefs.set(null, null);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		context = Sylarix.getApplicationContext();
		shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// Resets the remote spacing left by an earlier test.
		SylarixNotifications.removeAllNotifications();
		// Renders one frame so anything the launch queued for the engine is delivered before a
		// test starts counting.
		frame();
	}

	private void frame() {
		EngineCalls.frame(controller.get().getGLView().getRenderer());
	}

	/**
	 * Takes keys and values in turn; an odd count throws on the missing value.
	 */
	private static Bundle push(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
		return b;
	}

	/**
	 * Gives null when no remote notification is posted, so callers can tell an empty slot from a
	 * changed one.
	 */
	private String remoteText() {
		Notification n = shown.getNotification(REMOTE);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void idleFor(int seconds) {
		// Moves the main looper's clock forward and runs every post that falls due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void pushesWhileHiddenShowSpacedWithoutDuplicatesAndReachTheEngine() {
		// Stopping the activity hides the game; a push that arrives while the game is visible
		// shows nothing.
		controller.pause().stop();
		// Remote notifications then come at least 20 s apart.
		Sylarix.getPreferences().edit().putInt("RemoteNotificationDelay", 20).commit();
		EngineCalls calls = new EngineCalls();
		String friend = "{\"friendId\":\"f1\"}";
		Bundle swrve = push("_p", "42", "text", "Anna helped you", "payload", friend, "sound", "default");

		SylarixNotifications.processPushMessage(swrve);
		assertEquals("Anna helped you", remoteText());
		// The saved intent of the first push's notification has no RemoteNotification extra.
		assertFalse(shadowOf(shown.getNotification(REMOTE).contentIntent).getSavedIntent().hasExtra("RemoteNotification"));

		SylarixNotifications.processPushMessage(push("origin", "helpshift", "issue_id", "7", "alert", "Support replied",
				"app_name", "Farm Help Desk", "hsp.a", "open", "hsp.d", "c1"));
		// The second push arrived at once, but after 19 s the first is still shown; one more
		// second reaches the 20 s spacing and it replaces the first.
		idleFor(19);
		assertEquals("spaced by RemoteNotificationDelay", "Anna helped you", remoteText());
		idleFor(1);
		assertEquals("Support replied", remoteText());
		Notification n = shown.getNotification(REMOTE);
		assertEquals("Farm Help Desk", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The deep link carries the hsp.a and hsp.d values as action and data.
		assertEquals(Uri.parse("township://helpshift?action=open&data=c1"), open.getData());

		// The same friend's push again within the friends' gap: the engine hears it, nothing shows.
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		SylarixNotifications.processPushMessage(swrve);
		idleFor(60);
		// cancelAll emptied the manager first, so zero means the repeated push posted nothing even
		// after 60 s.
		assertEquals(0, shown.size());

		frame();
		// The friend payload counts twice, once per push, though only the first was shown; the
		// second argument is false while hidden, where the visible-game test expects true.
		assertEquals(2, calls.count("SylarixNotifications.nativeProcessNotification(" + friend + ", false)"));
		assertEquals(1, calls.count("SylarixNotifications.nativeProcessNotification({\"type\":\"helpshift\",\"action\":\"open\",\"data\":\"c1\"}, false)"));
		assertEquals(3, calls.count("SylarixNotifications.nativeProcessNotification("));
	}

	@Test
	public void visibleGameSwitchesAndOtherSourcesShowNothing() {
		EngineCalls calls = new EngineCalls();
		// The game stays visible in this test, so none of these pushes may show.
		SylarixNotifications.processPushMessage(push("_p", "1", "text", "Seen in game", "payload", ""));
		SylarixNotifications.processPushMessage(push("origin", "helpshift", "alert", "Campaign"));
		SylarixNotifications.processPushMessage(push("pw_msg", "1", "title", "Woosh"));
		SylarixNotifications.processPushMessage(push("data", "{\"parsePushId\":\"p\",\"alert\":\"Parse\"}"));
		SylarixNotifications.processPushMessage(push("af-uinstall-tracking", "true"));
		SylarixNotifications.processPushMessage(push("message", "Unknown"));
		// Turns off both push sources; the last two pushes then reach neither the screen nor the
		// engine.
		Sylarix.getPreferences().edit().putBoolean("_SwrvePush_", false).putBoolean("_HelpShiftPush_", false).commit();
		SylarixNotifications.processPushMessage(push("_p", "2", "text", "Swrve off"));
		SylarixNotifications.processPushMessage(push("origin", "helpshift", "issue_id", "8", "alert", "Helpshift off"));
		idleFor(60);
		assertEquals(0, shown.size());

		frame();
		// Only two of the eight pushes reach the engine: the empty payload and a helpshift call
		// with empty action and data, since no push here sent hsp.a or hsp.d.
		assertEquals(2, calls.count("SylarixNotifications.nativeProcessNotification("));
		assertEquals(1, calls.count("SylarixNotifications.nativeProcessNotification(, true)"));
		assertEquals(1, calls.count("SylarixNotifications.nativeProcessNotification({\"type\":\"helpshift\",\"action\":\"\",\"data\":\"\"}, true)"));
	}

	@Test
	public void warningsTakeTheSlotOfTheirTagAndAreCleared() {
		// ShowUserAlert posts through the main looper, so the test idles; the showWarnNotification
		// calls below post without it.
		Sylarix.ShowUserAlert("Low storage", "Free some space", SylarixNotifications.TAG_FREESPACE_WARN);
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shown.getNotification(SylarixNotifications.TAG_FREESPACE_WARN, WARN);
		assertEquals("Low storage", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Free some space", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.PRIORITY_HIGH, n.priority);
		assertEquals(Notification.CATEGORY_ERROR, n.category);

		SylarixNotifications.showWarnNotification("Date", "Check the date", SylarixNotifications.TAG_DATE_WARN);
		SylarixNotifications.showWarnNotification("Other", "Unknown tag", "noSuchTag");
		SylarixNotifications.showWarnNotification("Plain", "No tag", null);
		assertEquals("Check the date", shown.getNotification(SylarixNotifications.TAG_DATE_WARN, WARN).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// An unknown tag lands in the default tag's slot, and no slot is made under the unknown
		// tag.
		assertEquals("Unknown tag", shown.getNotification(SylarixNotifications.TAG_DEFAULT_WARN, WARN).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A null tag posts under the plain WARN id with no tag.
		assertEquals("No tag", shown.getNotification(WARN).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(shown.getNotification("noSuchTag", WARN));
		// Four slots: free space, date, the default tag and the untagged one.
		assertEquals(4, shown.size());

		// Clears the untagged warning as well as the tagged ones.
		SylarixNotifications.removeAllWarnings(context);
		assertEquals(0, shown.size());

		// Follows the shadow manager's enabled flag.
		assertTrue(SylarixNotifications.getNotificationState());
		shown.setNotificationsEnabled(false);
		assertFalse(SylarixNotifications.getNotificationState());
	}
}
