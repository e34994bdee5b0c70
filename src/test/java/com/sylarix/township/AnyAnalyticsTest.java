/*
 * Checks that the channel analytics wrappers forward to the CCAnalyse and TrackingIO classes,
 * whose static calls lists record each call as text. The lists are cleared before use because they
 * are static and keep entries from earlier tests. A third test writes a debug file to external
 * storage and checks that the label from AnyMisc.getDebugUserId shows the user id only after five
 * seconds.
 */
package com.sylarix.township;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.reyun.sdk.TrackingIO;
import com.sylarix.township.lib.GameActivity;
import com.valnetec.CCAnalyse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Channel analytics: AnyAnalytics to CCAnalyse, RYTracking to TrackingIO, the debug user id label. */
@RunWith(RobolectricTestRunner.class)
public class AnyAnalyticsTest {
	@Test
	public void activityResumeAndPauseReachAnalytics() {
		CCAnalyse.calls.clear();
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		// setup() runs resume, so the first entry is onResume; pause adds the second.
		assertEquals(Arrays.asList("CCAnalyse.onResume(GameActivity)"), CCAnalyse.calls);
		c.pause();
		assertEquals("CCAnalyse.onPause(GameActivity)", CCAnalyse.calls.get(1));
	}

	@Test
	public void analyticsAndTrackingCalls() {
		CCAnalyse.calls.clear();
		AnyAnalytics.init(null, "app1", "000000");
		AnyAnalytics.logEvent("open");
		// A TreeMap sorts the keys, so the event data prints as {a=1, b=2} whatever the order of
		// insertion.
		Map<String, String> data = new TreeMap<>();
		data.put("b", "2");
		data.put("a", "1");
		AnyAnalytics.logEvent("buy", data);
		AnyAnalytics.setLevel(3); // no account yet: dropped
		AnyAnalytics.onPurchase("gem", 2, 30);
		AnyAnalytics.onUse("gem", 1);
		// setAccount makes six account calls in a fixed order, ending with login; the later
		// setLevel then goes to account u1.
		AnyAnalytics.setAccount("u1", "Ann", 5);
		AnyAnalytics.setLevel(6);
		assertEquals(Arrays.asList("CCAnalyse.initContext(app1, 000000)", "CCAnalyse.onEvent(open, false)",
				"CCAnalyse.onEvent(buy, {a=1, b=2}, false)", "CCPurchase.onPurchase(gem, 2, 30)", "CCPurchase.onUse(gem, 1)",
				"CCAccount.createAccount(u1)", "CCAccount.setName(u1, Ann)", "CCAccount.setLevel(u1, 5)",
				"CCAccount.setGameServer(u1, township_server)", "CCAccount.setAccountType(u1, ANONYMOUS)",
				"CCAccount.accountLogin(u1)", "CCAccount.setLevel(u1, 6)"), CCAnalyse.calls);

		TrackingIO.calls.clear();
		RYTracking.initSDK(null, "key1", "000000");
		RYTracking.onRegister("u1");
		RYTracking.onLoginSucc("u1");
		// Both payment calls add the CNY and RMB strings and pass the float amount, which prints
		// as 6.0.
		RYTracking.onPaymentStart("o1", 6f);
		RYTracking.onPaymentSucc("o1", 6f);
		assertEquals(Arrays.asList("initWithKeyAndChannelId(key1, 000000)", "setRegisterWithAccountID(u1)",
				"setLoginSuccessBusiness(u1)", "setPaymentStart(o1, CNY, RMB, 6.0)", "setPayment(o1, CNY, RMB, 6.0)"),
				TrackingIO.calls);
	}

	@Test
	public void debugUserIdShownAfterFiveSeconds() throws Exception {
		GameActivity act = Robolectric.buildActivity(GameActivity.class).setup().get();
		File f = new File(Environment.getExternalStorageDirectory(), "DevKits/town/debug/xxx.debug");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "u42\n".getBytes(StandardCharsets.UTF_8));
		TextView label = AnyMisc.getDebugUserId(act);
		act.GetParentFramelayout().addView(label);
		// At 4999 ms the label still shows its waiting text.
		ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
		assertEquals("调试读取数据", label.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		// The text changes only after real time passes, so the loop sleeps and idles up to 100
		// times (about 5 s). The trailing newline in the file is not part of the id shown.
		for (int i = 0; i < 100 && !label.getText().toString().startsWith("调试U"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("调试UserId:u42", label.getText().toString());
	}
}
