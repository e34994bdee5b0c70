/*
 * Tests GameActivity's loading screen under Robolectric: when showLoading yields a LoadingView,
 * how fading out removes it and notifies the engine, and which background and logo size are chosen
 * for screen, memory class and language. Robolectric's ImageIO decoding gives every WebP the same
 * size, so a registered ImageReaderSpi recognises the Chinese logo's exact bytes and reports it as
 * 10x10. A "scaled to" size in the recorded bitmap description then shows which logo was drawn.
 * Engine calls are read through EngineCalls after running a renderer frame.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sylarix.township.lib.GameActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loading screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {
	private GameActivity activity;

	/**
	 * Robolectric's image decoding (Java's ImageIO) can't read WebP, so every logo comes out the
	 * same blank 100x100. This reader knows one file only, the Chinese logo, and gives it 10x10.
	 */
	private static class ChineseLogoSpi extends ImageReaderSpi {
		/**
		 * The whole logo file; an input matches only when it equals these bytes exactly.
		 */
		private final byte[] logo;

		ChineseLogoSpi(byte[] logo) {
			names = new String[]{"cnlogo"};
			inputTypes = new Class<?>[]{ImageInputStream.class};
			this.logo = logo;
		}

		@Override
		public boolean canDecodeInput(Object source) throws java.io.IOException {
			ImageInputStream in = (ImageInputStream) source;
			// One byte more than the logo, so a longer input fills logo.length + 1 bytes and fails
			// the length check instead of matching on a prefix.
			byte[] b = new byte[logo.length + 1];
			// mark and reset leave the stream where it was for whichever reader ends up decoding
			// it.
			in.mark();
			int n = 0;
			// read may return fewer bytes than asked, so the loop continues until the buffer is
			// full or read returns nothing more.
			for (int r; n < b.length && (r = in.read(b, n, b.length - n)) > 0; ) n += r;
			in.reset();
			return n == logo.length && Arrays.equals(logo, Arrays.copyOf(b, n));
		}

		@Override
		public ImageReader createReaderInstance(Object extension) {
			// Every query describes one 10x10 image, and read returns a blank ARGB bitmap of that
			// size.
			return new ImageReader(this) {
				public int getNumImages(boolean allowSearch) { return 1; }
				public int getWidth(int i) { return 10; }
				public int getHeight(int i) { return 10; }
				public java.util.Iterator<javax.imageio.ImageTypeSpecifier> getImageTypes(int i) { return null; }
				public javax.imageio.metadata.IIOMetadata getStreamMetadata() { return null; }
				public javax.imageio.metadata.IIOMetadata getImageMetadata(int i) { return null; }
				public BufferedImage read(int i, ImageReadParam p) { return new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB); }
			};
		}

		@Override
		public String getDescription(Locale locale) {
			return "test";
		}
	}

	@Before
	public void launch() throws Exception {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The bytes come from the app's own asset, so the reader matches that same file when
		// LoadingView decodes it.
		try (InputStream in = activity.getAssets().open("base/textures/Loading/logoChienese.webp")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			IIORegistry.getDefaultInstance().registerServiceProvider(new ChineseLogoSpi(out.toByteArray()));
		}
		EngineCalls.frame(activity.getGLView().getRenderer()); // what the start queued
	}

	private LoadingView shown() {
		// Scans the activity's frame layout, fails if it holds more than one LoadingView, and
		// returns null when there is none.
		ViewGroup frame = activity.GetParentFramelayout();
		LoadingView res = null;
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof LoadingView) {
				assertNull("one loading view at a time", res);
				res = (LoadingView) frame.getChildAt(i);
			}
		return res;
	}

	/** What the loading image was drawn from (Robolectric records the drawing). */
	private String image(String language, boolean logo) {
		// commit is synchronous, so the language is stored before ShowInstant reads it.
		Sylarix.getPreferences().edit().putString("language", language).commit();
		LoadingView.ShowInstant(activity, logo);
		// Robolectric's bitmap description records the bitmap's size and the draw operations, such
		// as "scaled to 50 x 50".
		String res = shadowOf(((BitmapDrawable) shown().getDrawable()).getBitmap()).getDescription();
		LoadingView.Hide();
		return res;
	}

	@Test
	public void showLoadingOnceTheGlViewHasItsContextAndFadeOutHidesIt() throws Exception {
		// Before the renderer's onSurfaceCreated has run there is no GL context, so the show
		// request produces no view.
		GameActivity.showLoading(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no GL context yet", shown());
		// The renderer is fetched from GLSurfaceView's private mRenderer field so onSurfaceCreated
		// can be delivered as the GL thread would.
		Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		((GLSurfaceView.Renderer) f.get(activity.getGLView())).onSurfaceCreated(EngineCalls.gl(), null);

		// Two show requests in a row still leave one view, visible and with an animation set.
		GameActivity.showLoading(true);
		GameActivity.showLoading(false);
		shadowOf(Looper.getMainLooper()).idle();
		LoadingView view = shown();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertNotNull("fades in", view.getAnimation());

		EngineCalls calls = new EngineCalls();
		// Two fade-outs in a row reach the engine only once: one hidden notice and one input
		// re-enable.
		GameActivity.fadeOutLoading();
		GameActivity.fadeOutLoading();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown());
		// The engine notices are queued for the GL thread and appear only after a renderer frame
		// runs.
		EngineCalls.frame(activity.getGLView().getRenderer());
		assertEquals(1, calls.count("Sylarix.nativeLoadingViewWasHidden()"));
		assertEquals(1, calls.count("Sylarix.nativeDisableInput(false)"));

		LoadingView.ShowInstant(activity, true);
		assertNull("shown at once", shown().getAnimation());
		LoadingView.Hide();

		// A pause keeps the context unless a drop was asked for.
		SylarixGLSurfaceView gl = activity.getGLView();
		gl.onPause();
		assertTrue(gl.haveContext());
		gl.setDropGlContextOnPause();
		gl.onPause();
		assertFalse(gl.haveContext());
	}

	@Test
	public void backgroundAndLogoFollowScreenAndLanguage() throws Exception {
		// The 320x470 default screen is a medium-memory one: the small drawable, the logo scaled.
		String en = image("en", true);
		assertTrue(en, en.contains("drawable/loadscreen_lowmemdevice") && en.contains("scaled to 50 x 50"));
		// The Chinese logo reads as 10x10 and is scaled by the same factor as the 100x100 default
		// logo, 10 to 5 just as 100 to 50.
		assertTrue(image("zh", true).contains("scaled to 5 x 5"));
		// Without the logo flag nothing in the drawing is scaled.
		assertFalse(image("en", false).contains("scaled"));

		// A large screen. The cached mediumMemoryDevice byte is overwritten so the result for the
		// earlier screen does not carry over.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
		Field f = Sylarix.class.getDeclaredField("mediumMemoryDevice");
		f.setAccessible(true);
		f.setByte(null, (byte) -1);
		String zht = image("zht", true);
		String de = image("de", true);
		assertFalse(zht, zht.contains("lowmemdevice") || zht.contains("scaled"));
		// On the large screen the full background is drawn unscaled into a 64x48 bitmap. The
		// logo's x position depends on the language: 27 for zht, -18 for de.
		assertTrue(zht, zht.startsWith("Bitmap (64 x 48)") && zht.contains("Bitmap at (27"));
		assertTrue(de, de.contains("Bitmap at (-18"));
	}
}
