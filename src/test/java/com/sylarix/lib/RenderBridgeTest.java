/*
 * Exercises the bridge between the Java side and the engine through GameActivity's GL view and its
 * SylarixRenderer. The renderer is driven by hand with a proxy GL10, and EngineCalls records the
 * native calls made from Java, so tests compare recorded lines in order. Work queued with
 * Sylarix.runOnRender runs inside a renderer frame, while work queued with Sylarix.runOnGLThread
 * has already run before any frame. Further tests check how the fps limit sets the view's render
 * mode and how orientation readings reach the engine and the activity.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.sylarix.township.lib.GameActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The render bridge between the Java side and the engine. */
@RunWith(RobolectricTestRunner.class)
public class RenderBridgeTest {
	private static GameActivity launch() {
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** A GL that names itself and answers glReadPixels with the given pixels. */
	private static GL10 gl(int... pixels) {
		// Every GL call goes through this handler: glGetString answers "V", "R" or "X",
		// glReadPixels fills its seventh argument, the destination IntBuffer, and every other call
		// does nothing.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> {
			if (m.getName().equals("glGetString"))
				return (Integer) a[0] == GL10.GL_VENDOR ? "V" : (Integer) a[0] == GL10.GL_RENDERER ? "R" : "X";
			if (m.getName().equals("glReadPixels"))
				((IntBuffer) a[6]).put(pixels);
			return null;
		});
	}

	/** The renderer's calls, without the logging and the connectivity check running beside. */
	private static List<String> own(EngineCalls calls) {
		List<String> res = new ArrayList<>();
		for (String l : calls.lines())
			if (l.startsWith("Sylarix.")) res.add(l);
		return res;
	}

	@Test
	public void workQueuedBeforeTheViewExistsKeepsItsOrder() throws Exception {
		Field f = Sylarix.class.getDeclaredField("mActivity");
		f.setAccessible(true);
		// With the static activity nulled, the first two requests arrive while no view exists and
		// must be held until the launch.
		f.set(null, null);
		List<String> ran = Collections.synchronizedList(new ArrayList<>());
		Sylarix.runOnRender(() -> ran.add("render1"));
		Sylarix.runOnGLThread(() -> ran.add("gl1"));
		GameActivity activity = launch();
		Sylarix.runOnRender(() -> ran.add("render2"));
		Sylarix.runOnGLThread(() -> ran.add("gl2"));
		EngineCalls calls = new EngineCalls();
		Sylarix.mainThreadQueueExecute();
		// Polls for up to 100 × 50 ms = 5 s until the engine has received the queue-execute call.
		for (int i = 0; i < 100 && calls.find("Sylarix.nativeMainThreadQueueExecute()") == null; i++) Thread.sleep(50);
		assertEquals(Arrays.asList("gl1", "gl2"), ran);
		EngineCalls.frame(activity.getGLView().getRenderer());
		// One frame runs render1 then render2, the request from before the launch first.
		assertEquals(Arrays.asList("gl1", "gl2", "render1", "render2"), ran);
	}

	@Test
	public void rendererInitsOnceRunsQueuedWorkBeforeRenderAndSkipsPortraitOrEmptySurfaces() {
		GameActivity activity = launch();
		SylarixRenderer r = activity.getGLView().getRenderer();
		EngineCalls.frame(r); // what the start queued
		r.onSurfaceCreated(gl(), null);
		// Recording starts after the startup frame and surface creation, so only calls from the
		// steps below are compared.
		EngineCalls calls = new EngineCalls();
		Sylarix.runOnRender(() -> Sylarix.nativeKeyDown(7));
		// 480x800 is taller than wide and 0x0 is empty; neither lets a frame reach the engine, not
		// even the queued key press.
		r.onSurfaceChanged(gl(), 480, 800);
		r.onDrawFrame(gl());
		r.onSurfaceChanged(gl(), 0, 0);
		r.onDrawFrame(gl());
		assertEquals(Collections.emptyList(), own(calls));

		r.onSurfaceChanged(gl(), 800, 480);
		r.onDrawFrame(gl());
		r.onDrawFrame(gl());
		// On the first landscape frame the engine is resized, initialised, given the queued key
		// press and rendered; the second frame only renders, so init happens once.
		assertEquals(Arrays.asList("Sylarix.nativeResize(800, 480)", "Sylarix.nativeInit()", "Sylarix.nativeKeyDown(7)",
				"Sylarix.nativeRender()", "Sylarix.nativeRender()"), own(calls));
		assertEquals("vendor=V renderer=R version=X 480x800", Sylarix.getGpuInfo());

		// Screenshot: GL rows come bottom first in RGBA byte order; the bitmap is top first ARGB.
		int[] done = {0};
		r.createOpenGlBitmap(() -> done[0]++);
		r.onSurfaceChanged(gl(), 2, 2);
		// GL returns the bottom row first, so pixels[2] = 0xFF778899 becomes pixel (0, 0), and
		// swapping its 0x77 and 0x99 bytes gives 0xFF998877.
		r.onDrawFrame(gl(0xFF112233, 0xFF445566, 0xFF778899, 0xFFAABBCC));
		r.onDrawFrame(gl());
		// After two frames the screenshot callback has run exactly once.
		assertEquals(1, done[0]);
		Bitmap b = r.getOpenGlBitmap();
		assertEquals(0xFF998877, b.getPixel(0, 0));
		assertEquals(0xFFCCBBAA, b.getPixel(1, 0));
		assertEquals(0xFF332211, b.getPixel(0, 1));
		assertEquals(0xFF665544, b.getPixel(1, 1));
	}

	@Test
	public void renderModeFollowsFpsLimitAndRequests() {
		GameActivity activity = launch();
		SylarixGLSurfaceView view = activity.getGLView();
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
		// Setting a limit of 30 returns the previous limit, 0, and switches the view to rendering
		// on request.
		assertEquals(0, Sylarix.limitRenderFps(30));
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
		assertTrue(Sylarix.isRenderOnRequest());
		Sylarix.requestRender();
		// A negative limit returns the previous 30 and restores continuous rendering.
		assertEquals(30, Sylarix.limitRenderFps(-5));
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
		Sylarix.setRenderOnRequest(true);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
		Sylarix.setRenderOnRequest(false);
		assertFalse(Sylarix.isRenderOnRequest());
	}

	@Test
	public void rotationReachesTheEngineAndAutoRotateTurnsTheScreen() {
		GameActivity activity = launch();
		OrientationEventListener sensor = ((SylarixActivity) activity).mOrientationListener;
		EngineCalls calls = new EngineCalls();
		sensor.onOrientationChanged(10);
		sensor.onOrientationChanged(20);
		EngineCalls.frame(activity.getGLView().getRenderer());
		// Two readings at an unchanged display rotation produce one rotation change once a frame
		// runs.
		assertEquals(1, calls.count("Sylarix.nativeRotationChange()"));
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		sensor.onOrientationChanged(90);
		EngineCalls.frame(activity.getGLView().getRenderer());
		assertEquals(2, calls.count("Sylarix.nativeRotationChange()"));

		int before = activity.getRequestedOrientation();
		sensor.onOrientationChanged(90); // auto-rotate off: stays
		// While the accelerometer rotation setting is not turned on, readings leave the requested
		// orientation alone.
		assertEquals(before, activity.getRequestedOrientation());
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		sensor.onOrientationChanged(90); // device turned the other way round
		// With auto-rotate on and the display at 90, a reading of 90 requests reverse landscape,
		// and 200 keeps it.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
		sensor.onOrientationChanged(200); // and back
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		sensor.onOrientationChanged(300);
		// With the display at 270, a reading of 300 requests plain landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}
}
