/*
 * Drives AppchinaWrapper under Robolectric against a local GameServer: init from a table of keys,
 * login through the SDK's name dialog, account switch, logout, ticket checks and network failures.
 * Answers reach the test two ways: the ILoginCallback appends strings to results, and
 * engine-facing calls are read back through EngineCalls from the engine log. Each test starts the
 * server, builds a fresh landscape GameActivity and releases the wrapper's singleton, so init runs
 * anew. answerDialog and await pump the main looper so dialog clicks and queued callbacks get
 * delivered.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.sylarix.host.GameServer;
import com.sylarix.lib.EngineCalls;
import com.sylarix.township.lib.GameActivity;
import com.yyh.sdk.YYHSDKAPI;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AppchinaWrapperTest {
	private GameServer server;
	private Activity act;
	/**
	 * Each callback leaves one entry, such as "ok 2 " for a login with code 2 and an empty
	 * message; tests pop entries from the front in arrival order.
	 */
	private final List<String> results = new CopyOnWriteArrayList<>();

	/**
	 * Encodes each callback as "ok" or "fail", then the code, then the message, so one string
	 * comparison checks all three.
	 */
	private final ILoginCallback listener = new ILoginCallback() {
		@Override
		public void onSuccessed(int ret, String msg) {
			results.add("ok " + ret + " " + msg);
		}

		@Override
		public void onFailed(int ret, String msg) {
			results.add("fail " + ret + " " + msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = GameServer.start();
		act = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Drops any wrapper left by an earlier test so init() below starts from an uninitialised
		// instance.
		AppchinaWrapper.release();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fills the five keys initSDK reads; the test then finds them in YYHSDKAPI.cpInfo, with the
	 * login id turned into the int 10086. Asserts that init reports success.
	 */
	private AppchinaWrapper init() {
		Hashtable<String, String> table = new Hashtable<>();
		table.put("APPCHINA_ACCOUNT_APPID", "10086");
		table.put("APPCHINA_ACCOUNT_APPKEY", "lkey");
		table.put("AppchinaAppId", "app1");
		table.put("AppchinaAppKey", "priv");
		table.put("AppchinaPublicKey", "pub");
		AppchinaWrapper w = AppchinaWrapper.getInstance();
		assertTrue(w.initSDK(act, table, listener, new UserAppchina()));
		return w;
	}

	/** Types the name into the SDK's login dialog and presses OK (or Cancel when name is null). */
	private static void answerDialog(String name) {
		// The most recently shown dialog, which is the login prompt just opened by userLogin or
		// switchAccount.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		if (name == null) {
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) shadowOf(d).getView()).setText(name);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Runs the work the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the check's answer arrives: the listener or the engine log. */
	private String await(EngineCalls calls, String enginePrefix) throws InterruptedException {
		// Polls for up to 20 s in 50 ms steps. Each round idles the main looper first, so answers
		// posted there get delivered.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			// With no prefix, the answer is the next listener entry; with a prefix, it is the
			// first engine log line, since calls was created, that starts with the prefix.
			if (enginePrefix == null && !results.isEmpty())
				return results.remove(0);
			if (enginePrefix != null && calls.find(enginePrefix) != null)
				return calls.find(enginePrefix);
		}
		// A timeout fails the test instead of letting it hang.
		throw new AssertionError("no answer");
	}

	@Test
	public void loginSwitchLogoutReachListenerAndEngine() throws Exception {
		AppchinaWrapper w = init();
		// Init reports through the listener with code 0 and a fixed message.
		assertEquals("ok 0 init succeed!", results.remove(0));
		assertEquals(10086, YYHSDKAPI.cpInfo.loginId);
		assertEquals("lkey", YYHSDKAPI.cpInfo.loginKey);
		assertEquals("app1", YYHSDKAPI.cpInfo.appid);
		assertEquals("priv", YYHSDKAPI.cpInfo.privateKey);
		assertEquals("pub", YYHSDKAPI.cpInfo.publicKey);
		assertEquals(0, YYHSDKAPI.cpInfo.orientation);
		assertTrue(YYHSDKAPI.cpInfo.needAccount);
		// init runs once: a second call neither re-inits the SDK nor reports again.
		YYHSDKAPI.cpInfo = null;
		init();
		assertEquals(null, YYHSDKAPI.cpInfo);
		assertTrue(results.isEmpty());

		// Once the server accepts the typed name, login reports code 2 with an empty message and
		// stores the name as the user id.
		w.userLogin(act, listener);
		answerDialog("alice");
		assertEquals("ok 2 ", await(null, null));
		assertTrue(w.isLogined());
		assertEquals("alice", w.getUserID());

		EngineCalls calls = new EngineCalls();
		// An account switch bypasses the listener: the wrapper reports to the engine through
		// UserAppchina.nativeActionResult, with code 15 on success.
		YYHSDKAPI.switchAccount(act);
		answerDialog("bob");
		assertEquals("UserAppchina.nativeActionResult(15, )", await(calls, "UserAppchina.nativeActionResult("));
		assertEquals("bob", w.getUserID());

		calls = new EngineCalls();
		// Logout reports code 7 with no looper idle needed, and resets the login state and the
		// user id to empty.
		YYHSDKAPI.logout(act);
		assertEquals("UserAppchina.nativeActionResult(7, onLogout)", calls.find("UserAppchina.nativeActionResult("));
		assertFalse(w.isLogined());
		assertEquals("", w.getUserID());

		// release discards the singleton; the next getInstance builds a fresh, uninitialised one.
		AppchinaWrapper.release();
		assertNotSame(w, AppchinaWrapper.getInstance());
		assertFalse(AppchinaWrapper.getInstance().isInited());
	}

	@Test
	public void cancelEmptyNameAndRefusedTicketFail() throws Exception {
		AppchinaWrapper w = init();
		results.clear();
		w.userLogin(act, listener);
		// Cancel fails with code 6. A whitespace-only name fails with code 5 as an empty account
		// name. Neither needs a wait beyond answerDialog's idle.
		answerDialog(null);
		assertEquals("fail 6 login cancel", results.remove(0));
		w.userLogin(act, listener);
		answerDialog("  ");
		assertEquals("fail 5 status=1;message=account name is empty", results.remove(0));

		w.userLogin(act, listener);
		answerDialog("carol");
		await(null, null);
		assertTrue(w.isLogined());
		// A ticket the server refuses clears the login.
		w.getAccessToken("tk_carol_00000000", listener);
		// The failure message carries the server's error_no and error fields.
		assertEquals("fail 5 error_no=2error=ticket invalid", await(null, null));
		assertFalse(w.isLogined());
		assertEquals("", w.getUserID());
	}

	@Test
	public void noOrMalformedAnswerFails() throws Exception {
		AppchinaWrapper w = init();
		results.clear();
		// Stopping the server and sending HTTP through a proxy on its freed port makes every
		// request fail to connect.
		int port = server.port();
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		w.userLogin(act, listener);
		answerDialog("dave");
		// A connection failure gives the listener code 5 with "onError", and gives the engine code
		// 16 on a switch.
		assertEquals("fail 5 onError", await(null, null));
		assertFalse(w.isLogined());
		EngineCalls calls = new EngineCalls();
		YYHSDKAPI.switchAccount(act);
		answerDialog("dave");
		assertEquals("UserAppchina.nativeActionResult(16, onError)", await(calls, "UserAppchina.nativeActionResult("));

		// Port 0 lets the OS pick a free port. This server answers every path with a JSON status
		// of fail, so getAccessToken reports its own error text.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			byte[] b = "{\"status\":\"fail\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bad.start();
		try {
			System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
			w.getAccessToken("tk_x", listener);
			assertEquals("fail 5 getAccessToken error", await(null, null));
		} finally {
			bad.stop(0);
		}
	}
}
