/*
 * Robolectric tests of SylarixVideoAd as GameActivity's launch sets it up, with StubAdNetwork
 * registered under the name StubAds and SilentNetwork subclasses added by reflection. Each test
 * relaunches the activity after writing the preferences the ad code reads at create: init on
 * create, a 1000 ms start timeout, root tags and two installed ad-blocker packages. Ad callbacks
 * reach the engine only on frames, so frameUntil renders frames until an expected call shows up
 * and tests then check the order of lines. The later tests cover crash recovery during init, the
 * fallback for unknown networks, routing of the back key, the ad-blocker flag and filling of VAST
 * tags.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.sylarix.stub.StubAdNetwork;
import com.sylarix.township.lib.GameActivity;
import com.sylarix.township.lib.Util;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

/** Video ads with the stand-in network, as SylarixMarketing wires them at launch. */
@RunWith(RobolectricTestRunner.class)
public class SylarixVideoAdTest {
	private static GameActivity activity;

	static SharedPreferences prefs() {
		SharedPreferences p = Sylarix.getPreferences();
		// Before any launch Sylarix may hold no preferences yet, so this falls back to the
		// application's default shared preferences.
		return p != null ? p : PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * A fresh launch per test (the GL thread of an earlier test's view is gone): the stand-in
	 * network flagged to init on create, two ad blockers installed on a rooted device.
	 */
	private static GameActivity launch() {
		// The 1000 ms start timeout is what the timeout tests wait out.
		prefs().edit().putBoolean("StubAdsInitVideoAdOnCreate", true).putInt("VideoAdStartTimeout", 1000).commit();
		// test-keys make the device count as rooted, which the ad-blocker check reads.
		ShadowBuild.setTags("test-keys");
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)"); // as Android's runtime sets it
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String name : new String[] {"com.adguard.android", "org.adaway"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			pm.installPackage(info);
		}
		return activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	private static SylarixVideoAd instance() throws Exception {
		// Reads the private static singleton by reflection so tests can add networks and call
		// instance methods.
		Field f = SylarixVideoAd.class.getDeclaredField("instance");
		f.setAccessible(true);
		return (SylarixVideoAd) f.get(null);
	}

	/** A network of the given name whose display shows nothing and whose back key is taken. */
	static class SilentNetwork extends StubAdNetwork {
		final String name;
		int backAsked;

		SilentNetwork(String name) {
			this.name = name;
		}

		@Override
		public String name() {
			return name;
		}

		@Override
		public void display(String adType) {
		}

		@Override
		public boolean onBackPressed() {
			backAsked++;
			return true;
		}
	}

	/** Runs frames until a call starting with prefix reaches the engine (or 5 s pass). */
	private static List<String> frameUntil(EngineCalls calls, String prefix) throws InterruptedException {
		// Up to 100 frames with 50 ms between them, about 5 s; the lines come back whether or not
		// prefix was found, and callers assert on them afterwards.
		for (int i = 0; i < 100; i++) {
			EngineCalls.frame(activity.getGLView().getRenderer());
			if (calls.find(prefix) != null) break;
			Thread.sleep(50);
		}
		return calls.lines();
	}

	private static int index(List<String> lines, String line) {
		// Fails with the full list in the message, so a missing line shows what did arrive.
		int i = lines.indexOf(line);
		assertTrue(line + " in " + lines, i >= 0);
		return i;
	}

	@Test
	public void launchInitsNetworkAndRewardedVideoReachesEngine() throws Exception {
		EngineCalls calls = new EngineCalls();
		launch();
		assertTrue(SylarixVideoAd.serviceWasInitialized("StubAds"));
		// Initialised on create, so the engine is never asked whether to init on start.
		assertNull("initialised on create, so not asked on start", calls.find("SylarixVideoAd.nativeShouldInitializeServiceOnStart"));

		assertFalse(SylarixVideoAd.hasVideo("StubAds", "rewarded"));
		SylarixVideoAd.requestVideo("StubAds", "rewarded");
		assertTrue(SylarixVideoAd.hasVideo("StubAds", "rewarded"));
		SylarixVideoAd.display("StubAds", "rewarded");

		List<String> lines = frameUntil(calls, "SylarixVideoAd.nativeOnVideoAdWatch(StubAds)");
		assertNotNull(calls.find("SylarixVideoAd.nativeOnInitService(StubAds)"));
		assertTrue(lines.contains("SylarixVideoAd.nativeOnVideoAdWatch(StubAds)"));
		// The reward must reach the engine before the finish.
		assertTrue(index(lines, "SylarixVideoAd.nativeOnVideoAdReward(StubAds)") < index(lines, "SylarixVideoAd.nativeOnVideoAdFinishPlay(StubAds)"));
		assertFalse(SylarixVideoAd.onScreen());
		// the watch stopped the 1 s start countdown
		Thread.sleep(1300);
		EngineCalls.frame(activity.getGLView().getRenderer());
		assertNull(calls.find("SylarixVideoAd.nativeOnVideoAdFailed"));
	}

	@Test
	public void initOnCreateSkippedAfterCrashDuringInitThenAskedOnStart() throws Exception {
		// the previous run crashed while initialising the network, and the crash was found
		prefs().edit().putString("AwaitingVideoAdInit", "StubAds").commit();
		Sylarix.mAppCrashed = true;
		EngineCalls calls = new EngineCalls();
		try {
			launch();
			assertFalse(SylarixVideoAd.serviceWasInitialized("StubAds"));
			// The marker is moved to VideoAdCrashedOnInit, init is skipped and the engine is asked
			// on start instead.
			assertEquals("StubAds", prefs().getString("VideoAdCrashedOnInit", ""));
			assertFalse(prefs().contains("AwaitingVideoAdInit"));
			assertNotNull(calls.find("SylarixVideoAd.nativeShouldInitializeServiceOnStart(StubAds)"));
		} finally {
			// mAppCrashed is static, so it is reset for the tests that follow.
			Sylarix.mAppCrashed = false;
			prefs().edit().remove("VideoAdCrashedOnInit").commit();
		}
	}

	@Test
	public void unknownOrUninitialisedNetworkReportsFinishThenFailed() throws Exception {
		launch();
		instance().addAdNetwork(new SilentNetwork("Later"));
		EngineCalls calls = new EngineCalls();
		SylarixVideoAd.requestVideo("Later", "rewarded");
		// Added but never initialised, so a request gives no video.
		assertFalse(SylarixVideoAd.hasVideo("Later", "rewarded"));
		SylarixVideoAd.display("Later", "rewarded");
		SylarixVideoAd.display("Nope", "rewarded");
		List<String> lines = frameUntil(calls, "SylarixVideoAd.nativeOnVideoAdFailed(Nope)");
		for (String n : new String[] {"Later", "Nope"})
			assertTrue(index(lines, "SylarixVideoAd.nativeOnVideoAdFinishPlay(" + n + ")") < index(lines, "SylarixVideoAd.nativeOnVideoAdFailed(" + n + ")"));
	}

	@Test
	public void initByNameAndStartTimeoutReportFinishThenFailed() throws Exception {
		launch();
		instance().addAdNetwork(new SilentNetwork("Silent"));
		EngineCalls calls = new EngineCalls();
		// Inits the Silent network but reports it to the engine under the first name, SilentVideo.
		SylarixVideoAd.initServiceByName("SilentVideo", "Silent");
		assertTrue(SylarixVideoAd.serviceWasInitialized("Silent"));
		SylarixVideoAd.requestVideo("Silent", "interstitial");
		SylarixVideoAd.display("Silent", "interstitial");
		// Still on screen, because SilentNetwork's display never reports anything.
		assertTrue(SylarixVideoAd.onScreen());
		EngineCalls.frame(activity.getGLView().getRenderer());
		assertTrue("reported under the name asked for", calls.lines().contains("SylarixVideoAd.nativeOnInitService(SilentVideo)"));
		assertNull("no timeout before 1 s", calls.find("SylarixVideoAd.nativeOnVideoAdFinishPlay(Silent)"));

		// Only the 1000 ms start timeout ends it, with a finish then a failure, and onScreen goes
		// false.
		List<String> lines = frameUntil(calls, "SylarixVideoAd.nativeOnVideoAdFailed(Silent)");
		assertTrue(index(lines, "SylarixVideoAd.nativeOnVideoAdFinishPlay(Silent)") < index(lines, "SylarixVideoAd.nativeOnVideoAdFailed(Silent)"));
		assertFalse(SylarixVideoAd.onScreen());
	}

	@Test
	public void backKeyGoesToInitialisedNetworksFirst() throws Exception {
		launch();
		SilentNetwork keeper = new SilentNetwork("Keeper");
		instance().addAdNetwork(keeper);
		// With no network initialised the back key is not taken and Keeper is never asked.
		assertFalse("an uninitialised network is not asked", SylarixVideoAd.onBackPressed());
		assertEquals(0, keeper.backAsked);
		SylarixVideoAd.initServiceByName("Keeper", "Keeper");
		activity.onBackPressed();
		assertEquals(1, keeper.backAsked);
		// Keeper took the back key, so the activity did not finish.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void antiAdWareCheckStoredAtCreate() throws Exception {
		Activity a = launch();
		// Written at create from the two installed packages on the rooted device.
		assertEquals("general and root ad blockers found", 3, prefs().getInt("HaveAntiAdware", -1));
		prefs().edit().putBoolean("_AdBlockerCheckEnabled_", false).commit();
		// With the check off, rerunning create writes 0.
		instance().onActivityCreated(a, null);
		assertEquals(0, prefs().getInt("HaveAntiAdware", -1));
	}

	@Test
	public void fillVastTagFillsEveryPlaceholder() throws Exception {
		launch();
		SylarixVideoAd ad = instance();
		String tag = "https://ads.example/vast?u={{{aaid}}}&amp;wua={{{webview_ua}}}&sua={{{system_ua}}}&w={{{screen_width}}}"
				+ "&h={{{screen_height}}}&m={{{model}}}&v={{{vendor}}}&os={{{os_version}}}&osi={{{os_version_int}}}"
				+ "&cb={{{cache_breaker}}}&av={{{appversion}}}&l={{{device_lang}}}{{{add_ip}}}&ip2={{{ip}}}&md5={{{aid_md5}}}&aid={{{aid}}}";
		// Until the advertising id is set the whole tag becomes empty.
		assertEquals("dropped while the advertising id is unknown", "", ad.fillVastTag(tag));

		ad.setUserId("ad id");
		ad.setAndroidId("a1");
		prefs().edit().remove("GeoIp").commit();
		String out = ad.fillVastTag(tag);
		assertFalse(out, out.contains("{{{") || out.contains("&amp;"));
		android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// "ad id" comes out form-encoded as "ad+id", and every "&amp;" becomes "&".
		assertTrue(out, out.startsWith("https://ads.example/vast?u=ad+id&wua="));
		assertTrue(out, out.contains("&w=" + dm.widthPixels + "&h=" + dm.heightPixels + "&"));
		assertTrue(out, out.contains("&av=" + Sylarix.getVersionCode() + "&l=" + prefs().getString("language", "") + "&ip2=192.168.0.1&md5=" + Util.getMD5("a1") + "&aid=a1"));

		prefs().edit().putString("GeoIp", "10.0.0.7").commit();
		// A stored GeoIp fills ip, and add_ip adds an "&ip=" pair before it.
		assertTrue(ad.fillVastTag(tag).contains("&l=" + prefs().getString("language", "") + "&ip=10.0.0.7&ip2=10.0.0.7&"));
	}
}
