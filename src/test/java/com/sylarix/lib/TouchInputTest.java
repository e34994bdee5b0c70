/*
 * Drives the game's GL view with synthetic touch events under Robolectric and checks, frame by
 * frame, which engine calls the view queued. touch() builds each MotionEvent with advancing times
 * and pointer ids. frame() runs the renderer's queued work once and keeps only the input calls,
 * and each test compares that list with what its gestures should produce. The tests also cover
 * InputBlockingManager tokens, Sylarix.disableInput and how long the view keeps the screen on
 * after input.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.sylarix.township.lib.GameActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touch, pinch, input blocking and keeping the screen on. */
@RunWith(RobolectricTestRunner.class)
public class TouchInputTest {
	private GameActivity activity;
	private SylarixGLSurfaceView view;
	/**
	 * Event time in milliseconds; each event adds 50 and each tap a further 1000, so no two events
	 * share a timestamp.
	 */
	private long time = 1000;
	/**
	 * Pointer id of the first finger in the next event; later fingers get consecutive ids, so
	 * after the first finger lifts the test raises this to keep the remaining finger's id.
	 */
	private int firstId = 0;

	@Before
	public void launch() {
		// The timeout is written before the activity starts, so the view works out its
		// keep-screen-on time from 15000 ms.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		view = activity.getGLView();
		EngineCalls.frame(view.getRenderer()); // what the start queued
	}

	/** Sends an event with one (x, y) pair per finger; pointer is the acting finger's index. */
	private void touch(int action, int pointer, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = firstId + i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		time += 50;
		// The pointer index is shifted into the action, so ACTION_POINTER_DOWN with pointer 1
		// names the second finger; pressure and size are 1 and the source is the touchscreen.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action | (pointer << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n,
				props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private void tap() {
		time += 1000;
		touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
		touch(MotionEvent.ACTION_UP, 0, 10, 20);
	}

	/** The engine calls that the queued input work makes in one frame, logging left out. */
	private List<String> frame() {
		// The recorder is made before the frame runs, so it holds that frame's calls; lines
		// starting with Log., Sylarix.nativeR or GameActivity. are then dropped so only input
		// calls stay.
		EngineCalls calls = new EngineCalls();
		EngineCalls.frame(view.getRenderer());
		List<String> res = new ArrayList<>();
		for (String l : calls.lines())
			if (!l.startsWith("Log.") && !l.startsWith("Sylarix.nativeR") && !l.startsWith("GameActivity.")) res.add(l);
		return res;
	}

	@Test
	public void oneFingerDownMoveUpReachesTheEngine() {
		touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 0, 15, 25);
		touch(MotionEvent.ACTION_UP, 0, 16, 26);
		assertEquals(Arrays.asList("Sylarix.nativeTouch(0, 10, 20)", "Sylarix.nativeTouch(2, 15, 25)", "Sylarix.nativeTouch(1, 16, 26)"), frame());
	}

	@Test
	public void secondFingerCancelsPinchScalesAndTheLastFingerUpEndsIt() {
		// Trace: fingers at x 100 and 400 give the anchor 250. The first move spans 50 to 450 (400
		// px) and starts the scale at 1. The second move spans 0 to 500, giving 500 / 400 = 1.25,
		// so the base span is that of the first move, not of the second finger's down.
		touch(MotionEvent.ACTION_DOWN, 0, 100, 200);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, 100, 200, 400, 200);
		touch(MotionEvent.ACTION_MOVE, 0, 50, 200, 450, 200);
		touch(MotionEvent.ACTION_MOVE, 0, 0, 200, 500, 200);
		touch(MotionEvent.ACTION_POINTER_UP, 0, 0, 200, 500, 200); // the main finger lifts first
		firstId = 1; // the second finger stays and takes over
		// After the main finger lifts, the engine gets action 5 at the remaining finger (500,
		// 200); the last finger's up then ends with nativeCancelMouse and nativeScaleEnd rather
		// than an up touch.
		touch(MotionEvent.ACTION_MOVE, 0, 510, 200);
		touch(MotionEvent.ACTION_UP, 0, 510, 200);
		// The main finger's moves still go on after the cancel.
		assertEquals(Arrays.asList("Sylarix.nativeTouch(0, 100, 200)", "Sylarix.nativeCancelMouse()",
				"Sylarix.nativeSetAnchorPoint(250, 200, false)", "Sylarix.nativeScaleBegin()",
				"Sylarix.nativeSetAnchorPoint(250, 200, true)", "Sylarix.nativeScale(1)", "Sylarix.nativeTouch(2, 50, 200)",
				"Sylarix.nativeSetAnchorPoint(250, 200, true)", "Sylarix.nativeScale(1.25)", "Sylarix.nativeTouch(2, 0, 200)",
				"Sylarix.nativeTouch(5, 500, 200)", "Sylarix.nativeTouch(2, 510, 200)",
				"Sylarix.nativeCancelMouse()", "Sylarix.nativeScaleEnd()"), frame());
	}

	@Test
	public void blockingTokensAndDisableInputSwitchTouchAndTheScreenStaysOnAfterInput() {
		touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
		// Two tokens are taken; input stays blocked until every token is returned, and blocking in
		// the middle of a touch cancels that touch.
		int a = InputBlockingManager.block();
		int b = InputBlockingManager.block();
		assertEquals("blocking mid-gesture cancels it", Arrays.asList("Sylarix.nativeTouch(0, 10, 20)", "Sylarix.nativeCancelMouse()"), frame());
		InputBlockingManager.unblock(a);
		// Returning the same token twice does nothing more, so b still blocks the following tap.
		InputBlockingManager.unblock(a);
		tap();
		assertEquals(Arrays.asList(), frame());
		InputBlockingManager.unblock(b);
		assertFalse(InputBlockingManager.isBlocked());
		tap();
		assertEquals(Arrays.asList("Sylarix.nativeTouch(0, 10, 20)", "Sylarix.nativeTouch(1, 10, 20)"), frame());

		Sylarix.disableInput(true);
		Sylarix.disableInput(false);
		assertEquals(Arrays.asList("Sylarix.nativeDisableInput(true)", "Sylarix.nativeDisableInput(false)"), frame());

		// Screen timeout 15 s: the view holds the screen on 45 s after the last input.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
		// 44 s after the last tap is inside the 45 s window and 46 s is past it; 45 s is three
		// times the 15 s timeout.
		assertTrue(view.getKeepScreenOn());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(view.getKeepScreenOn());
		// While blocked, a tap leaves the screen free to turn off; after unblocking, the next tap
		// holds it on again.
		int c = InputBlockingManager.block();
		InputBlockingManager.unblock(c + 1); // an unknown token changes nothing
		tap();
		assertFalse("blocked input does not keep the screen on", view.getKeepScreenOn());
		InputBlockingManager.unblock(c);
		tap();
		assertTrue(view.getKeepScreenOn());
	}
}
