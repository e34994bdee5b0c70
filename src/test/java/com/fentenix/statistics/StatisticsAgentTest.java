/*
 * Checks StatisticsAgent under Robolectric. Events sent before init are not cached; init stores
 * the three listeners only the first time; flushStats writes each event as one JSON line to
 * statistics.cache in the cache directory. A second test sends screen off and screen on
 * broadcasts, then reads the pause and resume times stored in the statistics_run_time preferences.
 * setUp nulls the static SdkCore context and agent instance by reflection, so each test starts
 * uninitialised.
 */
package com.fentenix.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;


import com.fentenix.sdk.SdkCore;
import com.fentenix.statistics.callback.ErrorCallback;
import com.fentenix.statistics.callback.EventListener;
import com.fentenix.statistics.callback.PaymentListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAgentTest {
	private Activity act;

	@Before
	public void setUp() throws Exception {
		// The SDK's state is static; each test starts uninitialised in its own application.
		for (Field f : new Field[] {SdkCore.class.getDeclaredField("context"), StatisticsAgent.class.getDeclaredField("instance")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void eventsAfterInitAreFlushedToCacheFile() throws Exception {
		// Before init there is no cache file. The event is not kept, which is why the file later
		// holds a single line.
		StatisticsAgent.onEvent("early", "x", null);
		assertNull(StatisticsAgent.getCacheFile());

		EventListener el = new EventListener() { };
		ErrorCallback ec = new ErrorCallback() { };
		PaymentListener pl = new PaymentListener() { };
		StatisticsAgent.init(act, el, ec, pl);
		assertTrue(SdkCore.isInitialized());
		assertSame(el, StatisticsAgent.listener);
		assertSame(ec, StatisticsAgent.errorCallback);
		assertSame(pl, StatisticsAgent.paymentListener);
		// A second init, even with nulls, leaves the first listeners in place.
		StatisticsAgent.init(act, null, null, null);
		assertSame(el, StatisticsAgent.listener);

		StatisticsAgent.onEvent("buy", "gold", Map.of("n", 3));
		// After the flush, the record holds id, label, the values map as a nested object, and a
		// positive time.
		StatisticsAgent.flushStats();
		File f = StatisticsAgent.getCacheFile();
		assertEquals(new File(act.getCacheDir(), "statistics.cache"), f);
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		assertEquals(1, lines.size());
		JSONObject rec = new JSONObject(lines.get(0));
		assertEquals("buy", rec.getString("id"));
		assertEquals("gold", rec.getString("label"));
		assertEquals(3, rec.getJSONObject("values").getInt("n"));
		assertTrue(rec.getLong("time") > 0);
	}

	@Test
	public void screenOffAndOnStoreRunTimes() {
		StatisticsAgent.init(act, null, null, null);
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("statistics_run_time", 0);
		// The broadcast is delivered on the main looper, so idling runs the receiver before the
		// preferences are read.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getLong("pause_time", 0) > 0);
		// Screen off stores only pause_time; resume_time stays unset until screen on.
		assertEquals(0, prefs.getLong("resume_time", 0));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getLong("resume_time", 0) > 0);
	}
}
