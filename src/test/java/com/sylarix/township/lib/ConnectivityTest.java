/*
 * Robolectric tests of how GameActivity decides whether it is online and tells the engine, as
 * recorded by EngineCalls. With a local GameServer running, the activity probes a time URL and
 * reports the online status and the server time. When every probe is forced through a closed proxy
 * port, a "Connection lost" dialog appears: Back sends the user home, and Reconnect checks again.
 * With no active network the dialog appears at once, without a probe, until requestNetworkInfo
 * asks for a new check. The helper until drives the main looper and render frames, because results
 * arrive from other threads.
 */
package com.sylarix.township.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.sylarix.host.GameServer;
import com.sylarix.lib.EngineCalls;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
	/**
	 * Prefix of the recorded status call. Tests append the online flag and network type to match a
	 * whole line, for example "true, 0)" for online on mobile and "false, -1)" for offline.
	 */
	private static final String STATUS = "GameActivity.nativeOnConnectionStatusChanged(";

	/** Runs main-looper work (results come from the time executor) and render frames until done. */
	private static void until(GameActivity a, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			EngineCalls.frame(a.getGLView().getRenderer());
			if (done.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static AlertDialog shownDialog(GameActivity a) throws InterruptedException {
		// getLatestAlertDialog is null until some dialog is built, so it is null-checked before
		// isShowing is called.
		until(a, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void onlineWithServerGivesEngineTimeAndStatus() throws Exception {
		// The server is started before the activity, so the first probe on setup reaches it. It is
		// stopped in finally even when an assertion fails.
		GameServer server = GameServer.start();
		try {
			EngineCalls calls = new EngineCalls();
			GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
			until(a, () -> calls.find(STATUS) != null);
			assertTrue(server.requests().contains("http://time.example:8124/404"));
			// Robolectric's default network is mobile (type 0)
			assertEquals(STATUS + "true, 0)", calls.find(STATUS));
			// Keeps only the digits and commas of the call, then splits it, so "(123, 456)"
			// becomes "123,456" and then ["123", "456"].
			String[] t = calls.find("GameActivity.nativeOnGetNtpTimeDone(").replaceAll("[^0-9,]", "").split(",");
			long now = System.currentTimeMillis() / 1000;
			// Both reported values are seconds since the epoch and must be within 60 s of the
			// test's own clock.
			assertTrue(Math.abs(Long.parseLong(t[0]) - now) < 60 && Math.abs(Long.parseLong(t[1]) - now) < 60);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// the 10 s timeout does not fire once a new server time was stored
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			EngineCalls.frame(a.getGLView().getRenderer());
			assertEquals(1, calls.count(STATUS));
		} finally {
			server.stop();
		}
	}

	@Test
	public void offlineDialogBackGoesHomeReconnectRetriesOnlineCloses() throws Exception {
		// no server: every probe (http and https) meets a closed proxy port, on any machine
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		for (String k : new String[] {"http", "https"}) {
			System.setProperty(k + ".proxyHost", "127.0.0.1");
			System.setProperty(k + ".proxyPort", String.valueOf(closed.getLocalPort()));
		}
		EngineCalls calls = new EngineCalls();
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The dialog is awaited first; the offline status call may arrive on a later frame, hence
		// the separate wait below.
		AlertDialog d = shownDialog(a);
		assertEquals("Connection lost", shadowOf(d).getTitle().toString());
		assertEquals("The server is not responding. Please check your internet connection.", shadowOf(d).getMessage().toString());
		Button reconnect = d.getButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Reconnect", reconnect.getText().toString());
		until(a, () -> calls.find(STATUS) != null);
		assertEquals(STATUS + "false, -1)", calls.find(STATUS));

		// Back on the dialog starts the home screen but does not dismiss the dialog.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(d.isShowing());

		// still offline: the button is disabled while checking, then enabled again on the same dialog
		reconnect.performClick();
		// The button is disabled at once by the click, before any looper work runs.
		assertFalse(reconnect.isEnabled());
		until(a, reconnect::isEnabled);
		// The same dialog instance is reused after a failed retry, so no second dialog was built.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(d.isShowing());

		GameServer server = GameServer.start();
		try {
			reconnect.performClick();
			until(a, () -> !d.isShowing());
			// The dialog closes before the online report is awaited; both happen on frames driven
			// by until.
			until(a, () -> calls.find(STATUS + "true, 0)") != null);
		} finally {
			server.stop();
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	@Test
	public void noNetworkIsOfflineAtOnceAndRequestNetworkInfoChecksAgain() throws Exception {
		GameServer server = GameServer.start();
		try {
			EngineCalls calls = new EngineCalls();
			ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class);
			// The service is fetched from the not-yet-created activity, so the null network is in
			// place before setup runs the first check.
			ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
			GameActivity a = c.setup().get();
			// no probe: the dialog is up at once
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertTrue(server.requests().isEmpty());

			// Connected Wi-Fi, network type 1, which the online report below must carry.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			GameActivity.requestNetworkInfo();
			until(a, () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
			until(a, () -> calls.find(STATUS + "true, 1)") != null);
			// find returns the earliest matching line, so the offline report from startup is still
			// what the bare prefix finds.
			assertEquals(STATUS + "false, -1)", calls.find(STATUS));
			// Exactly one request: the startup check made none, and the recheck made one.
			assertEquals(1, server.requests().size());
		} finally {
			server.stop();
		}
	}
}
