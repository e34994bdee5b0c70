/*
 * Keeps a registry of video ad network adapters keyed by name, drives their setup and lifecycle
 * from the host activity, and relays their events to native code. Static entry points look up an
 * adapter through the most recently constructed instance and run on the UI thread of the
 * application activity. Adapter callbacks come back through the listener methods, which forward
 * each event to native code on the render thread. A preference marker written around each adapter
 * init lets the next launch, after a crash, skip on-create init for that adapter. Display starts a
 * shared timeout that is cancelled when watching begins.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sylarix.township.lib.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class SylarixVideoAd implements ISylarixAdListener, LifeCycleActivity.ILifecycleCallbacks {

	private static final String TAG = "TownshipVideo";
	
	/**
	 * Set by the constructor; while it is null, every static query returns its empty or false
	 * default and every static action does nothing.
	 */
	private static SylarixVideoAd instance = null;

	/**
	 * Set when display hands off to an adapter and cleared in onVideoAdFinishPlay; onScreen
	 * returns it, and onActivityResumed uses it to hide the native overlay.
	 */
	private static boolean opened = false;

    private String mUserId;
	private String mAndroidId;
	/**
	 * Keyed by each adapter's name(), so adding a second adapter with the same name replaces the
	 * first.
	 */
	private ConcurrentHashMap<String, ISylarixAd> mAdNetworks = new ConcurrentHashMap<String, ISylarixAd>();

	private String mWebViewUserAgent;
	private String mSystemUserAgent;
	/**
	 * Screen size defaults to 480x320 until getVASTParams reads the activity's display metrics.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Static, so one timer is shared by all instances; display cancels and restarts it with the
	 * adapter name, this object and the timeout, and onVideoAdWatch cancels it.
	 */
	private static Timeout startTimer = new Timeout();

	public SylarixVideoAd() {
		instance = this;
		mUserId = "";
		mAndroidId = "";
		mWebViewUserAgent = "";
		mSystemUserAgent = "";
		mScreenWidth = 480;
		mScreenHeight = 320;

		SharedPreferences pref = Sylarix.getPreferences();
		if (pref != null) {
			// If the previous run crashed while an adapter init was pending, that adapter's name
			// is copied to VideoAdCrashedOnInit, which onActivityCreated checks to skip its
			// on-create init.
			if (Sylarix.appCrashed()) {
				String initService = pref.getString("AwaitingVideoAdInit", "");
				if (!initService.isEmpty())
					pref.edit().putString("VideoAdCrashedOnInit", initService).apply();
			}
			// The pending-init marker is cleared on every construction, so a later crash check
			// only sees inits from this run.
			pref.edit().remove("AwaitingVideoAdInit").apply();
		}
	}

	/**
	 * URL-encodes the value as UTF-8 and replaces every occurrence of the template; for example,
	 * "a b" becomes "a+b". If encoding throws, the raw value is inserted instead.
	 */
	private String ReplaceEncoded(String aVASTTag, String aTemplate, String aValue) {
		try {
			return aVASTTag.replace(aTemplate, URLEncoder.encode(aValue,"utf-8"));
		} catch (Exception aEx) {
			Log.e(TAG, "ReplaceEncoded excepction: " + aEx.getMessage());
			return aVASTTag.replace(aTemplate, aValue);
		}
	}
	
	/**
	 * Stores a bitmask in HaveAntiAdware: 0x1 if any package from the first list is installed, and
	 * 0x2 if the device is rooted and any package from the root list is installed (both give 3).
	 * When the check is off or the activity is null, 0 is stored.
	 */
	private void checkAntiAdWare(Activity aActivity) {
		SharedPreferences pref = Sylarix.getPreferences();
		if (aActivity != null && pref != null && pref.getBoolean("_AdBlockerCheckEnabled_", true)) {
			// The installed-package set is refreshed only when it is empty.
			if (Sylarix.installedPackages.isEmpty())
				Sylarix.updateInstalledApps();
			boolean replace = false;
			boolean replaceRoot = false;
			{
				// The comma-separated list in preferences overrides the default; an empty string
				// leaves the flag false.
				String packages = pref.getString("AdBlockerCheckPackages", "org.adblockplus.android,com.adguard.android,com.adguard.android.contentblocker");
				if (!packages.isEmpty())
					replace = !Collections.disjoint(Sylarix.installedPackages, Arrays.asList(packages.split(",")));
			}

			if (Sylarix.deviceRooted()) {
				String packages = pref.getString("AdBlockerCheckPackagesRoot", "org.adaway,com.bigtincan.android.adfree,com.luck.patch.cm,com.android.vending.billing.InAppBillingService.LACK");
				if (!packages.isEmpty())
					replaceRoot = !Collections.disjoint(Sylarix.installedPackages, Arrays.asList(packages.split(",")));
			}
			
			int value = 0;
			if (replace) value |= 0x1;
			if (replaceRoot) value |= 0x2;
			Log.i(TAG, "haveAntiAdWare : " + value);
			pref.edit().putInt("HaveAntiAdware", value).apply();
		} else {
			if (pref != null)
				pref.edit().putInt("HaveAntiAdware", 0).apply();
		}
	}

	public static void display(final String aServiceName, final String aAdType) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (instance != null) {
					try {
						ISylarixAd ad = instance.mAdNetworks.get(aServiceName);
						if (ad != null && ad.initialized() && ad.hasVideo(aAdType)) {
							opened = true;

							// Defaults to 10,000 ms unless VideoAdStartTimeout is set.
							int timeout = 10 * 1000;
							SharedPreferences pref = Sylarix.getPreferences();
							if (pref != null)
								timeout = pref.getInt("VideoAdStartTimeout", timeout);
							// Cancelling first stops a timer from an earlier display from carrying
							// over into this one.
							startTimer.cancel();
							startTimer.start(ad.name(), instance, timeout);

							ad.display(aAdType);
							return;
						}
					} catch (Throwable aEx) {
						Log.e(TAG, aServiceName + " display exception: " + aEx.toString());
					}

					// Reached when the adapter is missing, not initialized, has no video of this
					// type, or threw. Native code is told the play finished, which also clears
					// opened, and then that it failed.
					instance.onVideoAdFinishPlay(aServiceName);
					instance.onVideoAdFailed(aServiceName);
				}
			}
		});
	}

	/**
	 * On API 17 and above, uses the platform's default user agent; below that, it builds a WebView
	 * to read one. In both cases it falls back to the http.agent system property on an exception.
	 */
	private String getDefaultUserAgentString(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				return WebSettings.getDefaultUserAgent(context);
			} catch (Exception aEx) {
				return System.getProperty("http.agent");
			}
		}

		try {
			return new WebView(context).getSettings().getUserAgentString();
		} catch (Exception aEx) {
			return System.getProperty("http.agent");
		}
	}

	/**
	 * Joins the names of adapters with debug mode on, each followed by a space; two such adapters
	 * A and B give "Debug mode enabled: A B ". Returns an empty string when there are none.
	 */
	public static String getLaunchToastMessage() {
		if (instance == null) return "";

		String debugUsed = "";

		ArrayList<ISylarixAd> ads = new ArrayList<ISylarixAd>(instance.mAdNetworks.values());
		for (ISylarixAd ad: ads) {
			if (instance.isDebugMode(ad.name()))
				debugUsed += ad.name() + " ";
		}

		return debugUsed.isEmpty() ? "" : "Debug mode enabled: " + debugUsed;
	}

	/**
	 * Returns a snapshot of the registered names, or an empty array when there is no instance.
	 */
	public static String[] getServices() {
		if (instance == null) return new String[0];

		ArrayList<String> names = Collections.list(instance.mAdNetworks.keys());
		return names.toArray(new String[names.size()]);
	}

	/**
	 * If a step throws, fields assigned before it keep their new values and the rest keep their
	 * previous ones.
	 */
	private void getVASTParams(Activity aActivity) {
		try {
			DisplayMetrics metrics = aActivity.getResources().getDisplayMetrics();
			mScreenWidth = metrics.widthPixels;
			mScreenHeight = metrics.heightPixels; 

			mSystemUserAgent = System.getProperty("http.agent");

			mWebViewUserAgent = getDefaultUserAgentString(aActivity);
		} catch (Exception aEx) {
			Log.e(TAG, "Fill VAST parameters exception: " + aEx.getMessage());
		}
	}

	/**
	 * False when there is no instance, no adapter by that name, the adapter is not initialized, or
	 * it throws.
	 */
	public static boolean hasVideo(String aServiceName, String aAdType) {
		if (instance != null) {
			try {
				ISylarixAd ad = instance.mAdNetworks.get(aServiceName);
				if (ad != null && ad.initialized())
					return ad.hasVideo(aAdType);
			} catch (Throwable aEx) {
				Log.e(TAG, aServiceName + " hasVideo exception: " + aEx.toString());
			}
		}
		return false;
	}

    /**
     * AFTERLOAD walks the adapter through create, start and resume at once. The other two only
     * call onCreate, and the later start and resume come from the lifecycle loops below.
     */
    private enum InitType {
		ONCREATE,
        ONSTART,
		AFTERLOAD
	}

    private void initService(Activity activity, ISylarixAd ad, InitType type) {
        initService(activity, ad, type, "");
    }

	/**
	 * Needs a non-null adapter and available preferences, and does nothing for an adapter that is
	 * already initialized. The init is reported under network when that is non-empty, otherwise
	 * under the adapter's own name.
	 */
	private void initService(Activity activity, ISylarixAd ad, InitType type, String network) {
		if (ad != null) {
			SharedPreferences pref = Sylarix.getPreferences();
			if (pref != null) {
				if (!ad.initialized()) {
					log("init service " + type.toString(), ad.name());

					// Written before calling into the adapter, so a crash inside its init leaves
					// the marker in place for the next launch's constructor to find.
					pref.edit().putString("AwaitingVideoAdInit", ad.name()).apply();

					try {
						if (type == InitType.AFTERLOAD) {
							// The activity is already running, so the service is walked through
							// create, start and resume at once.
							ad.onCreate(activity);
							ad.onStart(activity);
							ad.onResume(activity);
						} else if (type == InitType.ONCREATE || type == InitType.ONSTART) {
							ad.onCreate(activity);
						}
					} catch (Throwable aEx) {
						Log.e(TAG, ad.name() + " init service exception: " + aEx.toString());
					}

					// Cleared, and the init reported, even when the adapter threw during init.
					pref.edit().remove("AwaitingVideoAdInit").apply();
					onInitService(network.isEmpty() ? ad.name() : network);
				} else {
                    log("already inited", ad.name());
                }
			}
		}
	}

	/**
	 * Looks up the adapter by provider name but reports the init under the service name. When the
	 * activity is missing or not visible, nothing is initialized and no init callback is sent.
	 */
	public static void initServiceByName(final String aServiceName, final String aServiceProvider) {
		runOnUiThread(new Runnable() {
			public void run() {
				SylarixActivity activity = Sylarix.getApplicationActivity();
				if (activity == null || !activity.isVisible) {
					Log.i(TAG, "skip init " + aServiceName + ", activity isn't visible");
					return;
				}

				if (instance != null) {
					ISylarixAd ad = instance.mAdNetworks.get(aServiceProvider);
					instance.initService(activity, ad, InitType.AFTERLOAD, aServiceName);
				}
			}
		});
	}

	public static native void nativeHideOverlay();

	public static native String nativeCurrentLocation();

	public static native void nativeOnInitService(String aServiceName);

	public static native void nativeOnVideoAdCancelled(String aServiceName);

	public static native void nativeOnVideoAdClicked(String aServiceName);

	public static native void nativeOnVideoAdFailed(String aServiceName);

	public static native void nativeOnVideoAdFinishPlay(String aServiceName);

	public static native void nativeOnVideoAdReward(String aServiceName);

	public static native void nativeOnVideoAdWatch(String aServiceName);

	public static native boolean nativeShouldInitializeServiceOnStart(String aServiceName);

	/**
	 * Returns true at the first initialized adapter that consumes the press, in the map's
	 * iteration order; any Throwable yields false.
	 */
	public static boolean onBackPressed() {
		if (instance != null) {
			try {
				for (ISylarixAd ad : instance.mAdNetworks.values()) {
					if (ad != null && ad.initialized() && ad.onBackPressed()) {
						return true;
					}
				}
			} catch (Throwable aEx) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Native code is called through runOnRender, not on the calling thread.
	 */
	private void onInitService(final String aServiceName) {
		log("onInitService", aServiceName);
		Sylarix.runOnRender(new Runnable() {
			public void run() {
				nativeOnInitService(aServiceName);
			}
		});
	}

	public static boolean onScreen() {
		return opened;
	}

	/**
	 * Ignored for an unknown or uninitialized adapter; no callback reports that the request was
	 * dropped.
	 */
	public static void requestVideo(final String aServiceName, final String aAdType) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (instance != null) {
					try {
						ISylarixAd ad = instance.mAdNetworks.get(aServiceName);
						if (ad != null && ad.initialized()) {
							ad.requestVideo(aAdType);
						}
					} catch (Throwable aEx) {
						Log.e(TAG, aServiceName + " requestVideo data(" + aAdType + ") exception: " + aEx.toString());
					}
				}
			}
		});
	}

	/**
	 * With no application activity, the runnable is logged and dropped, so callers get no result
	 * callback.
	 */
	private static void runOnUiThread(Runnable aRunnable) {
		SylarixActivity act = Sylarix.getApplicationActivity();
		if (act != null)
			act.runOnUiThread(aRunnable);
		else
			Log.e(TAG, "Skip runUiThread activity is null.");
	}
	
	public static boolean serviceWasInitialized(String aServiceName) {
		if (instance != null) {
			try {
				ISylarixAd ad = instance.mAdNetworks.get(aServiceName);
				return ad != null && ad.initialized();
			} catch (Throwable aEx) {
				Log.e(TAG, aServiceName + " serviceWasInitialized exception: " + aEx.toString());
				return false;
			}
		}
		return false;
	}

	/**
	 * The listener is attached before the adapter is registered, so its callbacks reach this
	 * object from the start.
	 */
	public void addAdNetwork(ISylarixAd aNetwork) {
		aNetwork.setListener(this);
		mAdNetworks.put(aNetwork.name(), aNetwork);
	}

	public String currentLocation() {
        return nativeCurrentLocation();
	}

	/**
	 * "&amp;" is decoded first so the query uses real separators. Sizes, app version, language, IP
	 * and the aid fields are inserted without URL encoding.
	 */
	public String fillVastTag(String aVASTTag) {
		// For example, "w={{{screen_width}}}&amp;h={{{screen_height}}}" on a 1080x1920 screen
		// becomes "w=1080&h=1920".
		aVASTTag = aVASTTag.replace("&amp;", "&");
		// a tag that needs the advertising id is dropped while the id is unknown
		if (aVASTTag.contains("{{{aaid}}}") && mUserId.isEmpty())
			return "";

		aVASTTag = ReplaceEncoded(aVASTTag, "{{{aaid}}}", mUserId);
		aVASTTag = ReplaceEncoded(aVASTTag, "{{{webview_ua}}}", mWebViewUserAgent);
		aVASTTag = ReplaceEncoded(aVASTTag, "{{{system_ua}}}", mSystemUserAgent);
		aVASTTag = aVASTTag.replace("{{{screen_width}}}", Integer.toString(mScreenWidth));
		aVASTTag = aVASTTag.replace("{{{screen_height}}}", Integer.toString(mScreenHeight));
		aVASTTag = ReplaceEncoded(aVASTTag, "{{{model}}}", Build.MODEL);
		aVASTTag = ReplaceEncoded(aVASTTag, "{{{vendor}}}", Build.MANUFACTURER);
		aVASTTag = ReplaceEncoded(aVASTTag, "{{{os_version}}}", Build.VERSION.RELEASE);
		aVASTTag = ReplaceEncoded(aVASTTag, "{{{os_version_int}}}", Integer.toString(Build.VERSION.SDK_INT));
		// The cache breaker is the current time in whole seconds.
		aVASTTag = aVASTTag.replace("{{{cache_breaker}}}", Long.toString(System.currentTimeMillis()/1000));
		aVASTTag = aVASTTag.replace("{{{appversion}}}", Integer.toString(Sylarix.getVersionCode()));
		SharedPreferences pref = Sylarix.getPreferences();
		String lang = pref != null && pref.contains("language") ? pref.getString("language", "en") : "en";
		aVASTTag = aVASTTag.replace("{{{device_lang}}}", lang);
		{
			if (pref != null && pref.contains("GeoIp")) {
				String geoIp = pref.getString("GeoIp", "192.168.0.1");
				aVASTTag = aVASTTag.replace("{{{add_ip}}}", "&ip=" + geoIp);
				aVASTTag = aVASTTag.replace("{{{ip}}}", geoIp);
			} else {
				aVASTTag = aVASTTag.replace("{{{add_ip}}}", "");
				aVASTTag = aVASTTag.replace("{{{ip}}}", "192.168.0.1");
			}
		}
		// aid_md5 comes from Util.getMD5 applied to the Android id, and aid is the raw id.
		aVASTTag = aVASTTag.replace("{{{aid_md5}}}", Util.getMD5(mAndroidId));
		aVASTTag = aVASTTag.replace("{{{aid}}}", mAndroidId);

		return aVASTTag;
	}

	/**
	 * While no user id has been set, returns the stored ad id preference (or an empty string)
	 * without saving it into mUserId.
	 */
	public String getUserId() {
		if ("".equals(mUserId)) {
			SharedPreferences stFile = Sylarix.getPreferences();
			if (stFile != null) {
				return stFile.getString("GoogleAdId", "");
			}
		}

		return mUserId;
	}

	/**
	 * Stops at the first initialized adapter that reports it handled the result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		for (ISylarixAd ad : mAdNetworks.values()) {
			if (ad.initialized() && ad.handleActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The preference key is the service name followed by VideoAdDebugModeEnabled; for a service
	 * named Net, the key is NetVideoAdDebugModeEnabled.
	 */
	public boolean isDebugMode(String aServiceName) {
		SharedPreferences stFile = Sylarix.getPreferences();
		return stFile != null && stFile.getBoolean(aServiceName + "VideoAdDebugModeEnabled", false);
	}

	public boolean isLogEnabled(String aServiceName) {
		SharedPreferences stFile = Sylarix.getPreferences();
		return stFile != null && stFile.getBoolean(aServiceName + "VideoAdLogEnabled", false);
	}

	public void log(String message, String aServiceName) {
		if (isLogEnabled(aServiceName))
			Log.d(TAG, aServiceName + ": " + message);
	}

	/**
	 * Runs the ad-blocker check and reads the VAST parameters before any on-create init. Then it
	 * initializes each adapter whose <name>InitVideoAdOnCreate flag is on, unless that adapter is
	 * the one recorded as crashing during init.
	 */
	public void onActivityCreated(Activity aActivity, Bundle aBundle) {
		checkAntiAdWare(aActivity);
		getVASTParams(aActivity);

		SharedPreferences pref = Sylarix.getPreferences();
		for (ISylarixAd ad : mAdNetworks.values()) {
			if (ad != null && pref != null && pref.getBoolean(ad.name() + "InitVideoAdOnCreate", false)) {
				if (!pref.getString("VideoAdCrashedOnInit", "").equals(ad.name()))
					initService(aActivity, ad, InitType.ONCREATE);
			}
		}
	}

	/**
	 * Each adapter has its own try block, so one adapter's exception does not skip the rest; the
	 * pause, resume, start and stop loops follow the same pattern.
	 */
	public void onActivityDestroyed(Activity aActivity) {
		for (ISylarixAd ad : mAdNetworks.values()) {
			if (ad != null && ad.initialized()) {
				try {
					ad.onDestroy(aActivity);
				} catch (Throwable aEx) {
					Log.e(TAG, ad.name() + " onDestroy exception: " + aEx.toString());
				}
			}
		}
	}

	public void onActivityPaused(Activity aActivity) {
		for (ISylarixAd ad : mAdNetworks.values()) {
			if (ad != null && ad.initialized()) {
				try {
					ad.onPause(aActivity);
				} catch (Throwable aEx) {
					Log.e(TAG, ad.name() + " onPause exception: " + aEx.toString());
				}
			}
		}
	}

	/**
	 * If an ad was opened, the native overlay is hidden on the render thread before resume is
	 * forwarded to the adapters.
	 */
	public void onActivityResumed(Activity aActivity) {
		if (opened) {
			Sylarix.runOnRender(new Runnable() {
				public void run() {
					nativeHideOverlay();
				}});
		}

		for (ISylarixAd ad : mAdNetworks.values()) {
			if (ad != null && ad.initialized()) {
				try {
					ad.onResume(aActivity);
				} catch (Throwable aEx) {
					Log.e(TAG, ad.name() + " onResume exception: " + aEx.toString());
				}
			}
		}
	}

	public void onActivitySaveInstanceState(Activity aActivity, Bundle aBundle) {
	}

	/**
	 * Two passes: the first initializes adapters that native code asks to start, and the second
	 * sends onStart to every initialized adapter, including those just initialized.
	 */
	public void onActivityStarted(Activity aActivity) {
		for (ISylarixAd ad : mAdNetworks.values()) {
			if (ad != null && !ad.initialized() && nativeShouldInitializeServiceOnStart(ad.name())) {
				initService(aActivity, ad, InitType.ONSTART);
			}
		}

		for (ISylarixAd ad : mAdNetworks.values()) {
			if (ad != null && ad.initialized()) {
				try {
					ad.onStart(aActivity);
				} catch (Throwable aEx) {
					Log.e(TAG, ad.name() + " onStart exception: " + aEx.toString());
				}
			}
		}
	}

	public void onActivityStopped(Activity aActivity) {
		for (ISylarixAd ad : mAdNetworks.values()) {
			if (ad != null && ad.initialized()) {
				try {
					ad.onStop(aActivity);
				} catch (Throwable aEx) {
					Log.e(TAG, ad.name() + " onStop exception: " + aEx.toString());
				}
			}
		}
	}

	public void onLowMemory() {
	}

	public void onNewIntent(Intent aIntent) {
	}

	public void onVideoAdCancelled(final String aServiceName) {
		log("onVideoAdCancelled", aServiceName);
		Sylarix.runOnRender(new Runnable() {
			public void run() {
				nativeOnVideoAdCancelled(aServiceName);
			}});
	}

	public void onVideoAdClicked(final String aServiceName) {
		log("onVideoAdClicked", aServiceName);
		Sylarix.runOnRender(new Runnable() {
			public void run() {
				nativeOnVideoAdClicked(aServiceName);
			}});
	}

	public void onVideoAdFailed(final String aServiceName) {
		log("onVideoAdFailed", aServiceName);
		Sylarix.runOnRender(new Runnable() {
			public void run() {
				nativeOnVideoAdFailed(aServiceName);
			}});
	}

	/**
	 * opened is cleared here, before native code is notified.
	 */
	public void onVideoAdFinishPlay(final String aServiceName) {
		log("onVideoAdFinishPlay", aServiceName);
		opened = false;
		Sylarix.runOnRender(new Runnable() {
			public void run() {
				nativeOnVideoAdFinishPlay(aServiceName);
			}});
	}

	public void onVideoAdReward(final String aServiceName) {
		log("onVideoAdReward", aServiceName);
		Sylarix.runOnRender(new Runnable() {
			public void run() {
				nativeOnVideoAdReward(aServiceName);
			}});
	}

	/**
	 * Cancels the start timeout once playback is confirmed, and notifies native code through
	 * runOnGLThread rather than runOnRender.
	 */
	public void onVideoAdWatch(final String aServiceName) {
		log("onVideoAdWatch", aServiceName);

		startTimer.cancel();

		Sylarix.runOnGLThread(new Runnable() {
			public void run() {
				nativeOnVideoAdWatch(aServiceName);
			}});
	}

	public void setAndroidId(String aAndroidId) {
		mAndroidId = aAndroidId;
	}

	/**
	 * A non-empty user id lets fillVastTag keep tags that contain {{{aaid}}}.
	 */
	public void setUserId(String aUserId) {
		mUserId = aUserId;
	}
}
