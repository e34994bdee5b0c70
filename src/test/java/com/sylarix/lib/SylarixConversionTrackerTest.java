/*
 * Checks how SylarixConversionTracker fans tracking calls out to registered IEventTracker
 * listeners and how TuneWrapper feeds Tune. Each test launches GameActivity with a deeplink in its
 * intent and registers two recording proxies under the same name, of which only the first takes
 * effect. The Tune side is inspected through Tune.measuredEvents and, by reflection, TuneWrapper's
 * static tune field and last-session timestamp. The recording lists are static and shared by all
 * tests, so a test clears rec before the calls it checks.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sylarix.township.lib.GameActivity;
import com.sylarix.township.lib.TuneWrapper;
import com.tune.Tune;
import com.tune.TuneEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Conversion tracking through SylarixConversionTracker, TuneWrapper and the Tune stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SylarixConversionTrackerTest {
	/** Calls reaching the test's own tracker "Rec", as "method args". */
	private static final List<String> rec = new ArrayList<>();
	/**
	 * Would record calls to the second tracker named "Rec"; it stays empty because that name is
	 * already taken.
	 */
	private static final List<String> rec2 = new ArrayList<>();

	private static IEventTracker recorder(String name, List<String> log) {
		return (IEventTracker) Proxy.newProxyInstance(IEventTracker.class.getClassLoader(), new Class<?>[] {IEventTracker.class},
				(p, m, a) -> {
					// The name is what tagged calls are matched against, so it is answered and not
					// logged.
					if (m.getName().equals("getSdkName")) return name;
					// Logs lines such as "trackAchievement [Builder, 3]"; a call without arguments
					// logs the name and a trailing space.
					log.add(m.getName() + " " + (a == null ? "" : Arrays.toString(a)));
					return null;
				});
	}

	/** A fresh launch (each test's own GL thread) with a deeplink in its intent; Rec registered once. */
	private static ActivityController<GameActivity> launch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).setData(Uri.parse("township://gift/7"));
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, intent).setup();
		SylarixConversionTracker.addListener(recorder("Rec", rec));
		SylarixConversionTracker.addListener(recorder("Rec", rec2));
		return c;
	}

	private static Tune tune() throws Exception {
		Field f = TuneWrapper.class.getDeclaredField("tune");
		f.setAccessible(true);
		return (Tune) f.get(null);
	}

	private static List<String> measured() {
		List<String> names = new ArrayList<>();
		for (TuneEvent e : Tune.measuredEvents)
			names.add(e.eventName);
		return names;
	}

	@Test
	public void eventsQueueUntilUserAndDeviceIdsThenMeasuredSessionFirst() throws Exception {
		ActivityController<GameActivity> c = launch();
		SylarixConversionTracker.trackLevel("Tune", 5);
		SylarixConversionTracker.trackIap(new SylarixBilling.PurchaseDetails("tcash1", "{\"product_id\":\"tcash1\"}", "order1"));
		SylarixConversionTracker.setUserId("user1");
		// Nothing reaches Tune while only the user id is known; the level and the purchase stay
		// queued.
		assertTrue("queued while only the user id is known", Tune.measuredEvents.isEmpty());

		// The device id completes what is needed and flushes the queue: a session first, then the
		// queued events in the order they were tracked.
		TuneWrapper.setAndroidId("aid1");
		List<String> names = measured();
		assertEquals(names.toString(), "session", names.get(0));
		assertTrue(names.toString(), names.indexOf("Level5") > 0 && names.indexOf("Level5") < names.indexOf("purchase"));
		TuneEvent p = Tune.measuredEvents.get(names.indexOf("purchase"));
		// The purchase details carry no price, yet revenue and unit price both read 1.99 for a
		// single item, and the order id becomes the advertiser reference.
		assertEquals(1.99, p.revenue, 1e-9);
		assertEquals("USD", p.currencyCode);
		assertEquals("order1", p.advertiserRefId);
		assertEquals("tcash1", p.eventItems.get(0).itemName);
		assertEquals(1, p.eventItems.get(0).quantity);
		assertEquals(1.99, p.eventItems.get(0).unitPrice, 1e-9);

		SylarixConversionTracker.trackTutorialComplete();
		assertEquals("measured at once now", "TutorialFinished", measured().get(measured().size() - 1));

		c.pause().resume();
		// Resuming within a minute of the first session measures no new session.
		assertEquals("one session a minute", 1, measured().stream().filter("session"::equals).count());
		// a minute passes (the wrapper reads the wall clock)
		Field last = TuneWrapper.class.getDeclaredField("mLastMeasureSessionTime");
		last.setAccessible(true);
		// Moving the stored time back 61,000 ms makes the last session look older than a minute
		// without waiting.
		last.setLong(TuneWrapper.getInstance(), last.getLong(TuneWrapper.getInstance()) - 61_000);
		c.pause().resume();
		assertEquals(2, measured().stream().filter("session"::equals).count());
	}

	@Test
	public void broadcastReachesEveryTrackerTaggedOnlyItsOwn() {
		launch();
		rec.clear();
		SylarixConversionTracker.trackAchievement("Builder", 3);
		// Tagged "Tune": reaches only that tracker, not Rec.
		SylarixConversionTracker.trackAchievement("Tune", "Farmer", 1);
		// An unknown tag reaches no tracker at all.
		SylarixConversionTracker.trackAchievement("NoSuchTracker", "Miner", 2);
		SylarixConversionTracker.trackAchievement("Rec", "Baker", 4);
		// Only the untagged call and the one tagged "Rec" reach Rec.
		assertEquals(Arrays.asList("trackAchievement [Builder, 3]", "trackAchievement [Baker, 4]"), rec);
		assertTrue("a second tracker under a used tag is not registered", rec2.isEmpty());
	}

	@Test
	public void installReferrerAndDeeplinkHandedOn() throws Exception {
		GameActivity a = launch().get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
		// The broadcast is delivered on the main looper, so it is idled before the referrer is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=test", tune().getInstallReferrer());

		rec.clear();
		SylarixConversionTracker.onLauncherResume(a);
		SylarixConversionTracker.retrieveDeeplink(a);
		assertEquals("township://gift/7", Sylarix.getHandledUrl());
		// The launch intent's deeplink is recorded as handled and passed to trackers as the
		// referral URL.
		assertTrue(rec.toString(), rec.contains("setReferralUrl [township://gift/7]"));

		rec.clear();
		Sylarix.getPreferences().edit().putBoolean("_DisableHandleDeeplinkUri_", true).commit();
		// With this flag set the URI is still recorded as handled but not passed to trackers; the
		// flag is removed right after so it affects no later call.
		Sylarix.handelDeeplinkUri(Uri.parse("township://gift/8"));
		Sylarix.getPreferences().edit().remove("_DisableHandleDeeplinkUri_").commit();
		assertEquals("township://gift/8", Sylarix.getHandledUrl());
		assertFalse(rec.toString(), rec.toString().contains("setReferralUrl"));
	}
}
