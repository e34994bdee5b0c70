/*
 * Launches GameActivity and checks what the billing, social, game service and Swrve wrappers do
 * once SylarixMarketing has wired them. An EngineCalls recorder made right after each launch
 * captures calls from Java to the engine, and replies for the engine show up there only as
 * renderer frames run, so tests run frames until the expected lines appear. Some checks read
 * wrapper internals by reflection, such as SylarixGameCenter's impl field. RunningSwrve subclasses
 * SwrveSDK so a test controls the SDK's instance, its user id and a failing teardown.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.swrve.sdk.SwrveSDK;
import com.sylarix.stub.StubGameCenter;
import com.sylarix.township.AnyMisc;
import com.sylarix.township.lib.GameActivity;
import com.sylarix.township.lib.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Billing, social, game services and Swrve as SylarixMarketing wires them at launch. */
@RunWith(RobolectricTestRunner.class)
public class SylarixMarketingTest {
	/**
	 * Base64 text whose decoded bytes are written to a temporary file to serve as a downloadable
	 * avatar.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
	private GameActivity activity;

	/** A fresh launch per test: its own GL view and renderer. */
	private EngineCalls launch() {
		// A new activity per test gives each test its own GL view and renderer.
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		return new EngineCalls();
	}

	/** Runs frames until count lines starting with prefix reached the engine (or 10 s pass). */
	private List<String> frameUntil(EngineCalls calls, String prefix, int count) throws InterruptedException {
		// Up to 200 rounds with 50 ms sleeps, about 10 s; on time-out the lines are returned
		// anyway and failing is left to the caller's assertions.
		for (int i = 0; i < 200; i++) {
			EngineCalls.frame(activity.getGLView().getRenderer());
			if (calls.count(prefix) >= count) break;
			Thread.sleep(50);
		}
		return calls.lines();
	}

	@Test
	public void billingAnswersUnpaidAndReportsSettingsSkus() throws Exception {
		EngineCalls calls = launch();
		SylarixBilling.requestData();
		SylarixBilling.requestPurchase("tcash1", "hash1");
		SylarixBilling.consumePurchase("order1");
		// Waiting for the first render is enough for the billing replies to have reached the
		// engine.
		List<String> lines = frameUntil(calls, "Sylarix.nativeRender", 1);
		// The data reply lists as many items as Settings.iap has SKUs, and the purchase is
		// answered as not paid.
		assertTrue(lines.toString(), lines.contains("SylarixBilling.nativeOnDataResponse([" + Settings.iap.getAllSkus().size() + " items])"));
		assertTrue(lines.toString(), lines.contains("SylarixBilling.nativeOnPurchaseResponse(false, PurchaseDetails)"));
	}

	@Test
	public void socialLoginLogoutReachEngine() throws Exception {
		EngineCalls calls = launch();
		assertFalse(SylarixFacebook.loggedIn());
		SylarixFacebook.login();
		assertTrue(SylarixFacebook.loggedIn());
		assertFalse(SylarixFacebook.getUserId().isEmpty() || SylarixFacebook.getUsername().isEmpty());
		// Both login callbacks reach the engine by the first render.
		List<String> lines = frameUntil(calls, "Sylarix.nativeRender", 1);
		assertTrue(lines.toString(), lines.containsAll(Arrays.asList("SylarixFacebook.nativeStatusCallback(true)", "SylarixFacebook.nativeRequestUserCallback(true)")));
		SylarixFacebook.logout();
		assertFalse(SylarixFacebook.loggedIn());
		// Waiting for a second render picks up the status callback from logout.
		assertTrue(frameUntil(calls, "Sylarix.nativeRender", 2).contains("SylarixFacebook.nativeStatusCallback(false)"));
	}

	@Test
	public void socialFacadeForwardsEveryCallInOrderAndNothingBeforeInit() {
		launch();
		final List<String> got = new ArrayList<>();
		// The proxy records each call as its name plus arguments and answers true for boolean
		// methods, "x" for String ones and null otherwise.
		SylarixFacebook.init((SylarixFacebook.IFacebook) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SylarixFacebook.IFacebook.class}, (p, m, a) -> {
					got.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
					Class<?> r = m.getReturnType();
					return r == boolean.class ? Boolean.TRUE : r == String.class ? "x" : null;
				}));
		SylarixBilling.PurchaseDetails purchase = new SylarixBilling.PurchaseDetails("tcash1", "", "o1");
		SylarixFacebook.postOnWall("http://link", "Name", "Caption", "Desc");
		SylarixFacebook.logEvent("e");
		SylarixFacebook.logEvent("e", "v", 2);
		SylarixFacebook.request("apprequests", "to", "msg");
		SylarixFacebook.requestFriends(3);
		SylarixFacebook.getPublishPermission();
		SylarixFacebook.deletePendingEvent("d");
		SylarixFacebook.addCityLikesRequest(1, 2, "t");
		SylarixFacebook.addMyLikedCitiesRequest(3, 4, "t");
		SylarixFacebook.addLikesOpenGraphIdRequest(5, "og", "t");
		SylarixFacebook.executeLikesBatchRequest();
		SylarixFacebook.getAllLikes();
		SylarixFacebook.postToOpenGraph("act", "type", "obj");
		SylarixFacebook.resetOpening();
		SylarixFacebook.logIAP(purchase);
		SylarixFacebook.fbLogEventLogin();
		SylarixFacebook.logEventAchievedLevel(7);
		SylarixFacebook.logEventAchievement("ach");
		SylarixFacebook.logEventInitiatedCheckout();
		assertTrue(SylarixFacebook.loggedIn() && SylarixFacebook.hasPublishPermissions() && SylarixFacebook.opening() && SylarixFacebook.canReadFriends());
		// Three String getters each answer "x", giving "xxx".
		assertEquals("xxx", SylarixFacebook.getToken() + SylarixFacebook.getUserId() + SylarixFacebook.getUsername());
		assertEquals(Arrays.asList("postOnWall[http://link, Caption, Name, Desc]", "logEvent[e]", "logEvent[e, v, 2]",
				"request[apprequests, to, msg]", "requestFriends[3]", "getPublishPermission", "deletePendingEvent[d]",
				"addCityLikesRequest[1, 2, t]", "addMyLikedCitiesRequest[3, 4, t]", "addLikesOpenGraphIdRequest[5, og, t]",
				"executeLikesBatchRequest", "getAllLikes", "postToOpenGraph[act, type, obj]", "resetOpening", "logIAP[" + purchase + "]",
				"fbLogEventLogin", "logEventAchievedLevel[7]", "logEventAchievement[ach]", "logEventInitiatedCheckout",
				"loggedIn", "hasPublishPermissions", "opening", "canReadFriends", "getToken", "getUserId", "getUsername"), got);

		// With no implementation calls are dropped: every boolean reads false and every string
		// getter returns an empty string.
		SylarixFacebook.init(null);
		SylarixFacebook.login();
		assertFalse(SylarixFacebook.loggedIn() || SylarixFacebook.hasPublishPermissions() || SylarixFacebook.opening() || SylarixFacebook.canReadFriends());
		assertEquals("", SylarixFacebook.getToken() + SylarixFacebook.getUserId() + SylarixFacebook.getUsername());
	}

	@Test
	public void friendAvatarDownloadedIntoAvatarPath() throws Exception {
		EngineCalls calls = launch();
		File png = File.createTempFile("friend", ".png");
		Files.write(png.toPath(), Base64.decode(PNG, Base64.DEFAULT));
		SylarixFacebook.queueImage("1001", png.toURI().toString());
		// The second source points at a file that does not exist, so its download fails.
		SylarixFacebook.queueImage("1002", new File(png.getParentFile(), "missing-avatar.png").toURI().toString());
		List<String> lines = frameUntil(calls, "Util.nativeDownloadComplete", 2);
		// Success reports the saved file name; failure reports only the id.
		assertTrue(lines.toString(), lines.contains("Util.nativeDownloadComplete(true, 1001.png)"));
		assertTrue(lines.toString(), lines.contains("Util.nativeDownloadComplete(false, 1002)"));
		File avatars = new File(Sylarix.getPreferences().getString("avatar_path", null));
		assertTrue(new File(avatars, "1001.png").isFile());
		// A finished download leaves no ".part" file behind, and the avatar folder gets a
		// ".nomedia" file.
		assertFalse(new File(avatars, "1001.png.part").exists());
		assertTrue(new File(avatars, ".nomedia").exists());
	}

	@Test
	public void gameServicesForwardToStandInAndFailedImageLookupReported() throws Exception {
		EngineCalls calls = launch();
		Field f = SylarixGameCenter.class.getDeclaredField("impl");
		f.setAccessible(true);
		// The implementation here is a StubGameCenter, whose maps show what the wrapper forwarded.
		StubGameCenter gc = (StubGameCenter) f.get(null);
		assertFalse(SylarixGameCenter.isAuthenticated());
		SylarixGameCenter.showAuth();
		assertTrue(SylarixGameCenter.isSupported() && SylarixGameCenter.isInitialized() && SylarixGameCenter.isAuthenticated());
		assertNotEquals("", SylarixGameCenter.getPlayerId());
		assertNotEquals("", SylarixGameCenter.getPlayerName());
		SylarixGameCenter.setLeaderboardScore("lb1", 120);
		SylarixGameCenter.setAchievementProgress("ach1", 0.5f);
		SylarixGameCenter.questEventIncrement("q1", 2);
		SylarixGameCenter.questEventIncrement("q1", 3);
		assertEquals(Integer.valueOf(120), gc.scores.get("lb1"));
		assertEquals(Float.valueOf(0.5f), gc.achievements.get("ach1"));
		// Quest increments add up: 2 + 3 = 5.
		assertEquals(Integer.valueOf(5), gc.questEvents.get("q1"));
		SylarixGameCenter.signOutGC();
		assertFalse(SylarixGameCenter.isAuthenticated());
		// After sign-out the player id reads empty.
		assertEquals("", SylarixGameCenter.getPlayerId());

		SylarixGameCenter.queueImage("g777", true);
		List<String> lines = frameUntil(calls, "Util.nativeDownloadComplete", 1);
		// Two auth state changes reached the engine, one each for showAuth and signOutGC.
		assertEquals(2, calls.count("SylarixGameCenter.nativeTurnGCAuthState()"));
		assertTrue(lines.toString(), lines.contains("Util.nativeDownloadComplete(false, g777)"));
	}

	/** The Swrve SDK's running instance, as the SDK would set it. */
	static class RunningSwrve extends SwrveSDK {
		String user;
		int destroyed;

		RunningSwrve(String user) {
			this.user = user;
			instance = this;
		}

		@Override
		public String getUserId() {
			return user;
		}

		@Override
		public void onDestroy(Activity activity) {
			destroyed++;
			throw new IllegalStateException("SDK failure");
		}
	}

	@Test
	public void swrvePurchaseTrackedWithSettingsPrice() {
		launch();
		// Neither 100 nor 12 reaches Swrve as quantity: one item is recorded, the product id is
		// lower-cased and the price is 9.99 USD.
		AnyMisc.trackIAP("order9", "TCASH3", "cash", 100, 12);
		SwrveSDK.Purchase p = SwrveSDK.purchases.get(SwrveSDK.purchases.size() - 1);
		assertEquals("tcash3", p.productId);
		assertEquals(1, p.quantity);
		assertEquals(9.99, p.price, 1e-9);
		assertEquals("USD", p.currency);

		assertFalse(SwrveSDKWrapper.isReady());
		RunningSwrve sdk = new RunningSwrve(null);
		// An instance without a user id is not ready either.
		assertFalse("no user yet", SwrveSDKWrapper.isReady());
		sdk.user = "u1";
		assertTrue(SwrveSDKWrapper.isReady());
		// onDestroy is called once and its exception does not escape destroyInstance; afterwards
		// the wrapper is no longer ready.
		SwrveSDKWrapper.destroyInstance(activity);
		assertEquals(1, sdk.destroyed);
		assertFalse(SwrveSDKWrapper.isReady());
	}
}
