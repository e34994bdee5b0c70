/*
 * Tests Settings, with a GameServer running for the whole class through the class rule. One test
 * loads debug options from an XML stream into the game's preferences, lists them, resets them and
 * applies them. The other checks that in-app prices in Iap fall back to USD defaults until both a
 * price and a currency code are known.
 */
package com.sylarix.township.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.sylarix.lib.GameServerRule;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixGLSurfaceView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Debug options the engine loads from XML, and the in-app prices. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@ClassRule
	public static final GameServerRule SERVER = new GameServerRule();

	/**
	 * Adds only the XML declaration and the opening map tag. The body supplies the entries and the
	 * closing tag, so a test can pass a broken file.
	 */
	private static InputStream xml(String body) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?><map>" + body).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Splits the ", "-joined list into a set, so order does not matter. An empty list gives an
	 * empty set, because splitting "" would give one empty element.
	 */
	private static HashSet<String> options() {
		String list = Settings.getEnabledDebugOptionsList();
		return new HashSet<>(list.isEmpty() ? Arrays.<String>asList() : Arrays.asList(list.split(", ")));
	}

	@Test
	public void debugOptionsLoadListResetAndApply() {
		// Setup makes Sylarix.getPreferences return the preferences the settings write to.
		Robolectric.buildActivity(GameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences pref = Sylarix.getPreferences();

		// "TRUE" in capitals counts as true and is listed; _DebugToast_ is false and is not.
		Settings.loadDebugPreferences(xml("<boolean name=\"DebugSysFont\">true</boolean>"
				+ "<boolean name=\"KillGlContextOnPause\">TRUE</boolean><boolean name=\"_DebugToast_\">false</boolean>"
				+ "<string name=\"ServerUrl\">http://test.example/</string><integer name=\"MinFreeSpace\">1024</integer></map>"));
		assertEquals("http://test.example/", pref.getString("ServerUrl", null));
		assertEquals(1024, pref.getInt("MinFreeSpace", 0));
		// Only options stored as true are listed; the string and the integer are no switches.
		assertEquals(new HashSet<>(Arrays.asList("DebugSysFont", "KillGlContextOnPause")), options());

		// A release engine build applies no debug option.
		Sylarix.applyDebugSettings();
		// KillGlContextOnPause is listed, yet the GL context is still preserved on pause.
		assertTrue(SylarixGLSurfaceView.getPreserveGlContextOnPause());

		Settings.resetDebugPreferences();
		assertEquals(new HashSet<>(), options());
		// Reset stores the switches as false rather than removing them, since a default of true
		// still reads false.
		assertFalse(pref.getBoolean("DebugSysFont", true));
		assertFalse(pref.getBoolean("KillGlContextOnPause", true));

		// A broken file saves no value: what came before the fault is not stored either.
		Settings.loadDebugPreferences(xml("<boolean name=\"Fresh\">true</boolean><integer name=\"Bad\">many</integer></map>"));
		assertFalse(pref.contains("Fresh"));
		assertEquals("", Settings.getEnabledDebugOptionsList());
		assertEquals(new HashSet<>(Arrays.asList("Fresh")), Settings.getDebugOptionNames());
	}

	@Test
	public void iapPricesFallBackToTheUsdDefaults() {
		// Iap is static, so prices set here stay for the rest of the JVM.
		Iap iap = Settings.iap;
		assertEquals(1.99, iap.getCurrencyPrice("tcash1").getPrice(), 0);
		assertEquals("USD", iap.getCurrencyPrice("tcash1").getCurrencyCode());
		// A price is set but no currency is known yet, so the USD default is still reported. Once
		// CNY is set, the stored price is used.
		iap.setPrice("tcash1", 12.0);
		assertEquals("no currency known yet", "USD", iap.getCurrencyPrice("tcash1").getCurrencyCode());
		iap.setCurrencyCode("CNY");
		assertEquals(12.0, iap.getCurrencyPrice("tcash1").getPrice(), 0);
		assertEquals("CNY", iap.getCurrencyPrice("tcash1").getCurrencyCode());
		// A price of zero falls back to the 0.99 USD default.
		iap.setPrice("tcoins1", 0.0);
		assertEquals(0.99, iap.getCurrencyPrice("tcoins1").getPrice(), 0);
		assertEquals("USD", iap.getCurrencyPrice("tcoins1").getCurrencyCode());
	}
}
