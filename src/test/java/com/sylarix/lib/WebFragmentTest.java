/*
 * Opens the help page over the game activity and checks how the web fragment handles back presses,
 * closing and link clicks. openHelp() shows the page and checks that it loaded the help asset with
 * a back button. Each test then acts on the page, and assertClosedAndReported() checks that
 * closing removed the views and told the engine once that input is enabled again and that the page
 * was hidden.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylarix.township.AnyMisc;
import com.sylarix.township.R;
import com.sylarix.township.lib.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The help page over the game, back, closing and its links. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
	private static final String HELP = "file:///android_asset/help/help-zh.html";
	private GameActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Runs what the launch queued for the engine, so later checks see only new calls.
		EngineCalls.frame(activity.getGLView().getRenderer());
	}

	private WebView openHelp() {
		AnyMisc.showHelp();
		// showHelp posts its work to the main looper, so the page exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		WebView wv = activity.findViewById(R.id.webview_ck);
		assertNotNull("help page shown", wv);
		assertNotNull(activity.GetParentFramelayout().findViewById(R.id.back_button));
		assertEquals(HELP, shadowOf(wv).getLastLoadedUrl());
		return wv;
	}

	private void assertClosedAndReported(EngineCalls calls) {
		// Closing also goes through the main looper. The frame then runs the engine calls that
		// closing queued, and exactly one of each report is expected, so a close that reported
		// twice fails here.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.findViewById(R.id.webview_ck));
		assertNull(activity.GetParentFramelayout().findViewById(10101010));
		EngineCalls.frame(activity.getGLView().getRenderer());
		assertEquals(1, calls.count("Sylarix.nativeDisableInput(false)"));
		assertEquals(1, calls.count("SylarixMarketing.nativeOnWebFragmentHided(" + HELP + ")"));
	}

	@Test
	public void helpOpensAndBackStepsBackThenCloses() {
		WebView wv = openHelp();
		// Two history entries give the web view a page to go back to, so the first back press
		// steps back instead of closing.
		shadowOf(wv).pushEntryToHistory(HELP);
		shadowOf(wv).pushEntryToHistory("file:///android_asset/help/more.html");
		EngineCalls calls = new EngineCalls();

		// With history present, back calls goBack once and leaves the same web view shown.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertTrue("still shown after stepping back", activity.findViewById(R.id.webview_ck) == wv);

		// The second press closes the page and reports to the engine.
		activity.onBackPressed();
		assertClosedAndReported(calls);
		// With the page gone, the static back handler reports that it handled nothing.
		assertFalse("nothing left to close", WebFragment.onBackPressed());
	}

	@Test
	public void linksGoToAppsFallBackToWebOrReportAnIssue() {
		WebView wv = openHelp();
		WebViewClient client = shadowOf(wv).getWebViewClient();
		ShadowActivity sa = shadowOf(activity);

		// Local asset links return false, so the web view loads them itself and no activity
		// starts.
		assertFalse(client.shouldOverrideUrlLoading(wv, "file:///android_asset/help/more.html"));
		assertNull(sa.getNextStartedActivity());

		// Web links are handed to another app through an ACTION_VIEW intent, and the handler
		// returns true so the web view does not load them.
		assertTrue(client.shouldOverrideUrlLoading(wv, "https://www.example.com/faq"));
		Intent i = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://www.example.com/faq", i.getDataString());

		// No store app: its web address, opened by whatever takes it.
		assertTrue(client.shouldOverrideUrlLoading(wv, "market://details?id=com.example.game"));
		i = sa.getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game", i.getDataString());
		assertNull(i.getComponent());

		// Links with the other store scheme are rewritten the same way, to a web address that
		// keeps the package query.
		assertTrue(client.shouldOverrideUrlLoading(wv, "amzn://apps/android?p=com.example.game"));
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.example.game", sa.getNextStartedActivity().getDataString());

		// With the store app present the link goes to it unchanged.
		ComponentName store = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
		IntentFilter takes = new IntentFilter(Intent.ACTION_VIEW);
		takes.addCategory(Intent.CATEGORY_DEFAULT);
		takes.addDataScheme("market");
		// Registering an activity whose filter takes the market scheme makes the link resolve, so
		// the intent keeps the original URI and targets that component.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, takes);
		assertTrue(client.shouldOverrideUrlLoading(wv, "market://details?id=com.example.game"));
		i = sa.getNextStartedActivity();
		assertEquals("market://details?id=com.example.game", i.getDataString());
		assertEquals(store, i.getComponent());

		// This address is not loaded as a page; it opens an email send intent of type
		// message/rfc822.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://reportissue/"));
		i = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("message/rfc822", i.getType());

		EngineCalls calls = new EngineCalls();
		// Closing with the back button reports the same way as closing with a back press.
		activity.findViewById(R.id.back_button).performClick();
		assertClosedAndReported(calls);
	}
}
