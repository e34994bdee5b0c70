/*
 * Tests Util under a zh-CN locale, with a GameServer running for the whole class. Before each test
 * a GameActivity is set up, so Sylarix's preferences, paths and activity exist. The tests cover
 * MD5 of strings, bytes and files, a SHA-1 device and app id, the view id counter and its
 * rollover, round2, copyFile overwriting, text lookup in the saved language, and friend avatar
 * downloads reported through nativeDownloadComplete.
 */
package com.sylarix.township.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.sylarix.lib.EngineCalls;
import com.sylarix.lib.GameServerRule;
import com.sylarix.lib.Sylarix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Util's hashes, ids, numbers, files, localized texts and friend avatars. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UtilTest {
	@ClassRule
	public static final GameServerRule SERVER = new GameServerRule();
	private GameActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes the bytes to a named file in the app's cache dir.
	 */
	private static File temp(String name, byte[] data) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void md5AndHashedDeviceId() throws Exception {
		String abc = "900150983cd24fb0d6963f7d28e17f72"; // leading-zero bytes stay two digits
		assertEquals(abc, Util.getMD5("abc"));
		assertEquals(abc, Util.getMD5("abc".getBytes(StandardCharsets.UTF_8)));
		assertEquals(abc, Util.getMD5(temp("abc.txt", "abc".getBytes(StandardCharsets.UTF_8))));
		// MD5 of empty input is the fixed digest of zero bytes. A missing file gives "" instead of
		// throwing.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.getMD5(""));
		assertEquals("", Util.getMD5(new File("/no/such/file")));

		// The expected id is the lowercase hex SHA-1 of ANDROID_ID followed by the app id, here
		// "0a1b2c" + "app42".
		Secure.putString(activity.getContentResolver(), Secure.ANDROID_ID, "0a1b2c");
		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest("0a1b2capp42".getBytes(StandardCharsets.UTF_8)))
			sha1.append(String.format("%02x", b));
		assertEquals(sha1.toString(), Util.getHashedDeviceAndAppID(activity, "app42"));
	}

	@Test
	public void viewIdsRoundingAndCopy() throws Exception {
		// Ids are consecutive. The loop walks the counter up to 0x00FFFFFF, checking that every id
		// stays between 1 and that limit.
		int id = Util.generateViewId();
		assertEquals(id + 1, Util.generateViewId());
		while (id != 0x00FFFFFF) {
			id = Util.generateViewId();
			assertTrue(id > 0 && id <= 0x00FFFFFF);
		}
		assertEquals("rolls over to 1, never 0", 1, Util.generateViewId());

		// round2 turns a byte count into MiB with two decimals: 1572864 / 1048576 = 1.5, and 2.346
		// MiB rounds to 2.35.
		assertEquals(1.5, Util.round2(1572864), 0);
		assertEquals(2.35, Util.round2(1048576 * 2.346), 1e-9);
		assertEquals(0.0, Util.round2(0), 0);

		File src = temp("src.bin", "xyz".getBytes(StandardCharsets.UTF_8));
		File dst = temp("dst.bin", "a much longer old content".getBytes(StandardCharsets.UTF_8));
		// The old content is longer than the source, so an exact "xyz" shows that the target is
		// truncated, not overwritten in place.
		Util.copyFile(src, dst);
		assertEquals("xyz", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void textInTheSavedLanguageElseEnglish() {
		SharedPreferences pref = Sylarix.getPreferences();
		assertEquals("zh", pref.getString("language", null)); // written at the start from the locale
		assertEquals("关闭", Util.getText("CloseButton"));
		pref.edit().putString("language", "de").commit();
		// German has no text here, so the English one is used. An unknown key gives "".
		assertEquals("Close", Util.getText("CloseButton"));
		assertEquals("", Util.getText("NoSuchText"));
		pref.edit().remove("language").commit();
		assertEquals("device locale", "关闭", Util.getText("CloseButton"));
		// Put back because later tests in the same JVM share these preferences.
		pref.edit().putString("language", "zh").commit();
	}

	/**
	 * Polls for up to 10 s, rendering a frame each round so the completion call queued for the
	 * engine gets recorded. Returns null on timeout.
	 */
	private static String waitForDownload(EngineCalls calls) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		String line;
		while ((line = calls.find("Util.nativeDownloadComplete")) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			EngineCalls.frame(Sylarix.getApplicationActivity().getGLView().getRenderer());
		}
		return line;
	}

	@Test
	public void friendImageIsSavedAndTheEngineTold() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
		// An 8x8 PNG on disk, downloaded through a file URL.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
		File avatars = new File(Sylarix.getPreferences().getString("avatar_path", null));

		EngineCalls calls = new EngineCalls();
		Util.downloadFriendImage("friend1", png.toURI().toURL());
		// On success the call carries the saved file name with .png, and the avatar dir gets the
		// image and .nomedia with no .part file left.
		assertEquals("Util.nativeDownloadComplete(true, friend1.png)", waitForDownload(calls));
		assertTrue(new File(avatars, "friend1.png").length() > 0);
		assertTrue(new File(avatars, ".nomedia").exists());
		assertFalse(new File(avatars, "friend1.png.part").exists());

		calls = new EngineCalls();
		// On failure the call carries only the id, and no image is saved.
		Util.downloadFriendImage("friend2", new File("/no/such/face.png").toURI().toURL());
		assertEquals("Util.nativeDownloadComplete(false, friend2)", waitForDownload(calls));
		assertFalse(new File(avatars, "friend2.png").exists());

	}
}
