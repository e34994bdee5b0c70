/*
 * Tests GameActivity's immersive mode on a device with a navigation bar, by reading the decor
 * view's system UI flags. Before each test, reflection marks immersive mode available and
 * Choreographer frames are paused, and then the activity is set up. The tests check that enable
 * and disable switch the flags, that listeners put back flags the system clears, and that keys and
 * window focus restore the flags after a delay unless the immersive_mode preference is false.
 */
package com.sylarix.township.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.sylarix.lib.Sylarix;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Immersive mode on a device with a navigation bar. */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveModeTest {
	/**
	 * The full flag set, which the decor view carries right after setup.
	 */
	private static final int IMMERSIVE = GameActivity.IMMERSIVE_VIEW_MODE;
	private ActivityController<GameActivity> controller;
	private View decor;

	@Before
	public void launch() throws Exception {
		// Robolectric's framework resources say the device has no navigation bar; this one has.
		Field f = Sylarix.class.getDeclaredField("immersiveModeAvailable");
		f.setAccessible(true);
		f.setByte(null, (byte) 1);
		// The GL view re-posts a frame callback every frame once focused; frames wait for the clock.
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		decor = controller.get().getWindow().getDecorView();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Bars shown (the restore listeners off), as after disableImmersiveMode. */
	private void showBars() {
		GameActivity.disableImmersiveMode();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, decor.getSystemUiVisibility());
	}

	/**
	 * Calls onKeyDown directly rather than dispatching through the window.
	 */
	private void key(int code) {
		controller.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void enableAndDisableSwitchTheFlagsAndTheSystemCannotClearThem() {
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
		GameActivity.disableImmersiveMode();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, decor.getSystemUiVisibility());
		// After disable, a system report of 0 flags does not bring immersive mode back.
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(0, decor.getSystemUiVisibility());

		GameActivity.enableImmersiveMode();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
		// The system drops part of the flags (e.g. a swipe shows the bars): all are put back.
		decor.setSystemUiVisibility(IMMERSIVE & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		decor.dispatchSystemUiVisibilityChanged(IMMERSIVE & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
		decor.setSystemUiVisibility(0);
		// The focus listener on the decor view also re-applies the full set when the flags were
		// cleared.
		decor.getOnFocusChangeListener().onFocusChange(decor, true);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
	}

	@Test
	public void keysAndFocusRestoreItLaterUnlessSwitchedOffInPreferences() {
		showBars();
		// Volume-up schedules the restore: the flags are still 0 after 400 ms and set again by 550
		// ms.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		idle(400);
		assertEquals(0, decor.getSystemUiVisibility());
		idle(150);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

		showBars();
		// An ordinary key such as A schedules no restore, even after 600 ms.
		key(KeyEvent.KEYCODE_A);
		idle(600);
		assertEquals(0, decor.getSystemUiVisibility());

		// Gaining window focus restores the flags after a longer delay, between 1900 ms and 2050
		// ms.
		controller.get().onWindowFocusChanged(true);
		idle(1900);
		assertEquals(0, decor.getSystemUiVisibility());
		idle(150);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

		// With the preference false, neither Back nor focus restores the flags within 2500 ms.
		Sylarix.getPreferences().edit().putBoolean("immersive_mode", false).commit();
		showBars();
		key(KeyEvent.KEYCODE_BACK);
		controller.get().onWindowFocusChanged(true);
		idle(2500);
		assertEquals(0, decor.getSystemUiVisibility());
	}
}
