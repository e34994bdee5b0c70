package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sylarix.township.lib.GameActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashViewTest {

	private static List<SplashView> splashes(ViewGroup frame) {
		List<SplashView> res = new ArrayList<>();
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof SplashView) res.add((SplashView) frame.getChildAt(i));
		return res;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void showOnceOverFrameHideFadesAndRemoves() {
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		ViewGroup frame = a.GetParentFramelayout();
		SplashView splash = splashes(frame).get(0);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// on top of the GL view, and only one at a time
		assertEquals(frame.getChildCount() - 1, frame.indexOfChild(splash));
		Sylarix.showSplash();
		assertEquals(1, splashes(frame).size());

		Sylarix.hideSplash();
		Animation fade = splash.getAnimation();
		assertTrue(fade instanceof AlphaAnimation && fade.getFillAfter() && fade.getDuration() == 1000);
		// hiding: not restarted
		Sylarix.hideSplash();
		assertSame(fade, splash.getAnimation());
		idle(1100);
		assertEquals(1, splashes(frame).size());
		Transformation t = new Transformation();
		fade.setStartTime(0);
		fade.getTransformation(1000, t);
		assertEquals(0f, t.getAlpha(), 0f);

		// Robolectric plays view animations without drawing, so the view never gets the end call
		// that Android's draw gives it: made here as draw would
		splash.onAnimationEnd();
		idle(0);
		assertEquals(0, splashes(frame).size());

		// gone: a new one can be shown
		Sylarix.showSplash();
		assertNotSame(splash, splashes(frame).get(0));
	}
}
