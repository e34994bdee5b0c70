package com.sylarix.township.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.sylarix.lib.DummyEdit;
import com.sylarix.lib.EngineCalls;
import com.sylarix.lib.SplashView;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixGLSurfaceView;
import com.sylarix.lib.SylarixVideoAd;
import com.sylarix.township.AnyChannel;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/** The preferences the game reads (Sylarix keeps the first it got for the whole JVM). */
	private static SharedPreferences prefs() {
		SharedPreferences p = Sylarix.getPreferences();
		return p != null ? p : PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String waitFor(EngineCalls calls, String prefix) throws InterruptedException {
		for (int i = 0; i < 100 && calls.find(prefix) == null; i++) Thread.sleep(50);
		return calls.find(prefix);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void launchPauseStopDestroy() throws Exception {
		// the stand-in ad network starts on create when its flag is set
		prefs().edit().putBoolean("StubAdsInitVideoAdOnCreate", true).commit();
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class);
		EngineCalls calls = new EngineCalls();
		GameActivity a = c.create().get();
		// the channel layer started on the main thread: the engine's first call from a looperless GL thread works
		assertNotNull(calls.find("AnyChannel.nativeLoadPlugins()"));
		Throwable[] failed = new Throwable[1];
		Thread gl = new Thread(() -> {
			try { AnyChannel.showToast("Welcome"); } catch (Throwable t) { failed[0] = t; }
		});
		gl.start();
		gl.join();
		assertNull(failed[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Welcome", ShadowToast.getTextOfLatestToast());

		FrameLayout frame = a.GetParentFramelayout();
		assertTrue(frame.getChildAt(0) instanceof DummyEdit);
		assertTrue(frame.getChildAt(1) instanceof SylarixGLSurfaceView);
		assertTrue(frame.getChildAt(2) instanceof SplashView);
		assertEquals(a.getEdit(), frame.getChildAt(0));

		SharedPreferences p = prefs();
		String ext = a.getExternalFilesDir(null).getAbsolutePath();
		assertEquals(a.getApplicationInfo().sourceDir, p.getString("apk_path", null));
		assertEquals(a.getApplicationInfo().dataDir + "/saves/", p.getString("saves_path", null));
		assertEquals(ext + "/saves/cache/", p.getString("cache_path", null));
		assertEquals(ext + "/saves/download/", p.getString("download_path", null));
		assertEquals(ext + "/saves/cache/avatar/", p.getString("avatar_path", null));
		assertEquals(Locale.getDefault().getLanguage(), p.getString("language", null));

		// SylarixMarketing registered the video ads after the created hook: they still got
		// onActivityCreated (anti-adware check written, network initialized and reported)
		assertTrue(p.contains("HaveAntiAdware"));
		EngineCalls.frame(a.getGLView().getRenderer());
		assertNotNull(calls.find("SylarixVideoAd.nativeOnInitService(StubAds)"));
		SylarixVideoAd.requestVideo("StubAds", "rewarded");
		assertTrue(SylarixVideoAd.hasVideo("StubAds", "rewarded"));

		c.start().postCreate(null).resume().visible();
		// direct call: the controller would idle the looper, where the view's frame callback re-posts itself forever
		a.onWindowFocusChanged(true);
		assertNotNull(waitFor(calls, "Sylarix.nativeResume()"));

		EngineCalls paused = new EngineCalls();
		// a busy GL thread: onPause must still wait for the engine calls queued behind this
		Sylarix.runOnGLThread(() -> {
			try { Thread.sleep(300); } catch (InterruptedException ignored) { }
		});
		c.pause();
		// no waiting: onPause returned only after the GL thread ran both
		List<String> l = paused.lines();
		int end = l.indexOf("Sylarix.nativeEndSession()");
		assertTrue(l.toString(), end >= 0 && l.indexOf("Sylarix.nativePause()") > end);

		// stopped: the engine is told after 25 s hidden, and not when restarted before
		c.stop();
		idle(24900);
		c.restart();
		idle(30000);
		c.pause().stop();
		idle(24900);
		assertNull(calls.find("GameActivity.nativeHiddenForLongTime"));
		idle(200);
		// runs on the GL thread after any earlier (wrongly) queued call
		assertNotNull(waitFor(calls, "GameActivity.nativeHiddenForLongTime()"));
		assertEquals(1, calls.count("GameActivity.nativeHiddenForLongTime()"));

		c.destroy();
		// the network got onDestroy through the lifecycle callbacks
		assertFalse(SylarixVideoAd.hasVideo("StubAds", "rewarded"));
	}
}
