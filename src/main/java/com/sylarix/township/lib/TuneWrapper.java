/*
 * Forwards the game's tracking calls to the Tune SDK, holding them back until the user and device
 * ids are known. init creates the single wrapper and Tune instance. setUserId and the three static
 * id setters store ids, pass them to Tune, and each calls onInitialized. That opens the gate once
 * a user id and at least one device id are non-empty. Until then runOrQueue keeps each event as a
 * Runnable in eventQueue, with session starts placed at the front, and the flush replays them in
 * order. Once disable has run, every public entry point that checks the flag does nothing.
 */
package com.sylarix.township.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.sylarix.lib.IEventTracker;
import com.sylarix.lib.LifeCycleActivity;
import com.sylarix.lib.Log;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixBilling;
import com.tune.Tune;
import com.tune.TuneDeeplinkListener;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.TuneListener;
import com.tune.ma.configuration.TuneConfiguration;

import java.util.ArrayList;

import org.json.JSONObject;

public class TuneWrapper implements
        IEventTracker,
        LifeCycleActivity.ILifecycleCallbacks {
    // 1 minute delta for tracking start events
    private static final long DELTA_MEASURE_SESSION = 60_000;

    /**
     * Static and volatile so every thread sees the state set by init; getInstance and the setters
     * need both wrapper and tune to be non-null.
     */
    private static volatile TuneWrapper wrapper = null;
    private static volatile Tune tune = null;
    private static volatile boolean isEnabled = true;
    private static volatile boolean debugMode = false;
    /**
     * Each event Runnable reads cityId and gameLang when it runs, not when it is created, so
     * queued events carry the values current at flush time.
     */
    private static String gameLang = "";
    private static String cityId = "";
    private static final String SDK_NAME = "Tune";
    private static final String TAG = "TuneWrapper";

    /**
     * Kept only for the readiness check in onInitialized, where null and empty count the same.
     */
    private static String userId;
    private static String androidId;
    private static String gaid;
    private static String faid;

    private TuneWrapper() {
    }

    private static void debugLog(String msg) {
        if ((tune != null) && debugMode) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Clears the flag but leaves tune, wrapper and any queued events as they are; later init,
     * setter and event calls return early, and getInstance returns null.
     */
    public static void disable() {
        isEnabled = false;
        Log.d(TAG, "disabled");
    }

    /**
     * Throws while enabled and before init has run; returns null once disabled, even if a wrapper
     * exists.
     */
    public static TuneWrapper getInstance() {
        if (isEnabled) {
            if ((tune == null) || (wrapper == null)) {
                throw new IllegalStateException("TuneWrapper is not initialized");
            }
            return wrapper;
        }
        return null;
    }

    /**
     * Builds the wrapper only on the first enabled call; later calls ignore their arguments and
     * return the existing wrapper, or null if none was ever created.
     */
    public static TuneWrapper init(Context context, String id, String key, boolean debug) {
        if (isEnabled && (wrapper == null)) {
            wrapper = new TuneWrapper();
            Log.d(TAG, "Initialization");
            debugMode = debug;
            TuneConfiguration config = new TuneConfiguration();
            // Tune is configured not to collect device location by itself.
            config.setShouldAutoCollectDeviceLocation(false);
            config.setDebugLoggingOn(debugMode);
            // wrapper is assigned before tune, but getInstance checks both, so it still throws
            // until this line completes.
            tune = Tune.init(context, id, key, false, config);
            // Registers a listener only in debug mode, and that listener only logs.
            wrapper.registerEventListener();
        }
        return wrapper;
    }

    private static boolean nullOrEmpty(String s) {
        return ((s == null) || s.isEmpty());
    }

    // Events are queued until the user id and at least one device id are known,
    // then the queue is flushed and later events run immediately.
    private boolean isInitialized = false;
    private ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();

    /**
     * Synchronized with runOrQueue, so no event can join the queue during a flush. Example: userId
     * "u1", androidId null, gaid "", faid "f" is ready, because faid alone satisfies the device-id
     * rule.
     */
    private synchronized void onInitialized() {
        if (nullOrEmpty(userId) || (nullOrEmpty(androidId) && nullOrEmpty(gaid) && nullOrEmpty(faid))) {
            debugLog("Not ready for init, waiting for ids. Already have: uid="
                    + (!nullOrEmpty(userId))
                    + ", aid="
                    + (!nullOrEmpty(androidId))
                    + ", gaid="
                    + (!nullOrEmpty(gaid))
                    + ", faid="
                    + (!nullOrEmpty(faid)));
            return;
        }
        if (debugMode) {
            Sylarix.showDebugToast("Tune is initialized");
            Log.d(TAG, "Initialized, flushing events if any");
        }
        // The flag is set before the drain. Runnables run on the calling thread and in FIFO order,
        // taken from index 0.
        isInitialized = true;
        while (!eventQueue.isEmpty()) {
            eventQueue.remove(0).run();
        }
    }

    private void registerEventListener() {
        if (!isEnabled || (tune == null) || !debugMode) {
            return;
        }
        debugLog("registerEventListener");
        tune.setListener(new TuneListener() {
            @Override
            public void didFailWithError(JSONObject jsonObject) {
                Log.w(TAG, "didFailWithError " + jsonObject);
            }

            @Override
            public void didSucceedWithData(JSONObject jsonObject) {
                Log.d(TAG, "didSucceedWithData " + jsonObject);
            }

            @Override
            public void enqueuedActionWithRefId(String refId) {
                Log.d(TAG, "enqueuedActionWithRefId " + refId);
            }

            @Override
            public void enqueuedRequest(String url, JSONObject body) {
                Log.d(TAG, "enqueuedRequest url=" + url + " payload=" + body);
            }
        });
    }

    /**
     * Runs the Runnable at once when ready; otherwise first=true inserts it at index 0. Example:
     * queue [A, B] plus session S gives [S, A, B].
     */
    private synchronized void runOrQueue(Runnable runnable, boolean first) {
        if (!isEnabled) {
            return;
        }
        if (isInitialized) {
            runnable.run();
        } else {
            if (first) {
                eventQueue.add(0, runnable);
            } else {
                eventQueue.add(runnable);
            }
        }
    }

    /**
     * Stores the id even when it is empty, then rechecks readiness; any later id setter overwrites
     * the stored value.
     */
    public static void setAndroidId(final String aid) {
        if (!isEnabled) {
            return;
        }
        if ((tune == null) || (wrapper == null)) {
            throw new IllegalStateException("TuneWrapper is not initialized");
        }

        debugLog("setAid " + aid);
        tune.setAndroidId(aid);
        androidId = aid;
        wrapper.onInitialized();
    }

    /**
     * The lat flag is passed to Tune together with the id but is not stored here.
     */
    public static void setFireAdvertisingId(final String faid, boolean lat) {
        if (!isEnabled) {
            return;
        }
        if ((tune == null) || (wrapper == null)) {
            throw new IllegalStateException("TuneWrapper is not initialized");
        }

        debugLog("setFaid " + faid + " lat=" + lat);
        tune.setFireAdvertisingId(faid, lat);
        TuneWrapper.faid = faid;
        wrapper.onInitialized();
    }

    public static void setGoogleAdvertisingId(final String gaid, boolean lat) {
        if (!isEnabled) {
            return;
        }
        if ((tune == null) || (wrapper == null)) {
            throw new IllegalStateException("TuneWrapper is not initialized");
        }

        debugLog("setGaid " + gaid + " lat=" + lat);
        tune.setGoogleAdvertisingId(gaid, lat);
        TuneWrapper.gaid = gaid;
        wrapper.onInitialized();
    }

    @Override
    public void disableTracking() {
        disable();
    }

    @Override
    public String getSdkName() {
        return SDK_NAME;
    }

    /**
     * Starts at 0, so the first resume always schedules a session.
     */
    private long mLastMeasureSessionTime = 0;

    /**
     * Apart from resume, the activity and launcher callbacks in this class do nothing, except
     * onLauncherResume.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    public void onActivityPaused(Activity activity) {

    }

    /**
     * Timing counts from scheduling, not from running, so a session still queued also blocks the
     * next minute. Example: a resume at 100000 schedules; one at 130000 is skipped because 160000
     * is not below it; one at 170000 schedules again.
     */
    public void onActivityResumed(Activity activity) {
        long curTime = System.currentTimeMillis();
        if ((mLastMeasureSessionTime + DELTA_MEASURE_SESSION) < curTime) {
            mLastMeasureSessionTime = curTime;
            Log.d(TAG, "Scheduling measureSession event");
            runOrQueue(new Runnable() {
                @Override
                public void run() {
                    debugLog("measureSession: installRef=" + tune.getInstallReferrer()
                            + "; refSource=" + tune.getReferralSource()
                            + "; refURL=" + tune.getReferralUrl()
                    );
                    tune.measureSessionInternal();
                }
            }, true);
        } else {
            Log.d(TAG, "Skipping measureSession event, already scheduled in past ms " + DELTA_MEASURE_SESSION);
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityStarted(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {

    }

    public void onLauncherCreate(Activity activity) {

    }

    /**
     * Hands the launcher activity to Tune for referral sources; does nothing when disabled, before
     * init, or with a null activity.
     */
    public void onLauncherResume(Activity activity) {
        Log.d(TAG, "setReferralSources isEnabled=" + isEnabled
                + " tune=" + (tune != null)
                + " act=" + (activity != null));
        if (isEnabled && (tune != null) && (activity != null)) {
            tune.setReferralSources(activity);
        }
    }

    public void onLowMemory() {

    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * Registers a listener with Tune; only a non-empty deeplink is parsed into a Uri and passed to
     * Sylarix.handelDeeplinkUri.
     */
    @Override
    public void retrieveDeeplink(Activity activity) {
        if (!isEnabled) {
            return;
        }
        if ((tune == null) || (wrapper == null)) {
            throw new IllegalStateException("TuneWrapper is not initialized");
        }
        debugLog("retrieveDeeplink");
        tune.registerDeeplinkListener(new TuneDeeplinkListener() {
            @Override
            public void didFailDeeplink(String deeplink) {
                debugLog("Deeplink not found: " + deeplink);
            }

            @Override
            public void didReceiveDeeplink(String deeplink) {
                if ((deeplink != null) && !deeplink.isEmpty()) {
                    debugLog("Received deeplink: " + deeplink);
                    Sylarix.handelDeeplinkUri(Uri.parse(deeplink));
                }
            }
        });
    }

    /**
     * The value is only stored; it reaches Tune as attribute 5 of events run after this call.
     */
    @Override
    public void setCityId(String id) {
        if (!isEnabled) {
            return;
        }
        debugLog("setCityId " + cityId + "->" + id);
        cityId = id;
    }

    /**
     * The value is only stored; it reaches Tune as the content id of events run after this call.
     */
    @Override
    public void setGameLang(String lang) {
        if (!isEnabled) {
            return;
        }
        debugLog("setGameLang " + gameLang + "->" + lang);
        gameLang = lang;
    }

    /**
     * Unlike the id setters, this returns silently before init instead of throwing; a null
     * referrer is ignored.
     */
    @Override
    public void setReferralUrl(Uri referrer) {
        if (!isEnabled || (tune == null) || (referrer == null)) {
            return;
        }
        debugLog("setReferralUrl " + referrer.toString());
        tune.setReferralUrl(referrer.toString());
    }

    @Override
    public void setUserId(String id) {
        if (!isEnabled) {
            return;
        }
        if ((tune == null) || (wrapper == null)) {
            throw new IllegalStateException("TuneWrapper is not initialized");
        }

        debugLog("setUid " + userId + "->" + id);
        userId = id;
        tune.setUserId(userId);
        // Posts the emulator check to the render thread. The check runs when the preference key is
        // absent or true and nativeIsEmulator reports true.
        Sylarix.runOnRender(
                new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences prefs = Sylarix.getPreferences();
                        if ((prefs != null) && prefs.getBoolean("_MATDetectEmulator_", true) && Sylarix.nativeIsEmulator()) {
                            debugLog("isEmulator");
                            Sylarix.nativeDetectEmulator();
                        }
                    }
                }
        );
        // The readiness check runs at once and does not wait for the posted emulator check.
        wrapper.onInitialized();
    }


    @Override
    public void trackAchievement(String name, int level) {
        // Example: name "build" with level 3 gives the event name "Ach_build_3".
        trackCustomEvent("Ach_" + name + "_" + level);
    }

    /**
     * Several tracking hooks in this class, including this one, have empty bodies and send nothing
     * to Tune.
     */
    @Override
    public void trackBackToGameAfterXAndGetReward(int x) {

    }

    @Override
    public void trackBackToGameFromBanner(int id, boolean rewarded) {

    }

    /**
     * Attributes 2 to 5 carry the banner, payer, level as a decimal string, and city id; the
     * content id carries the game language.
     */
    @Override
    public void trackCrosspromoEvent(String eventName, int level, String banner, String payer) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                debugLog("measure " + eventName);
                TuneEvent event = new TuneEvent(eventName)
                        .withContentId(gameLang)
                        .withAttribute2(banner)
                        .withAttribute3(payer)
                        .withAttribute4(Integer.toString(level))
                        .withAttribute5(TuneWrapper.cityId);
                tune.measureEvent(event);
            }
        }, false);
    }

    @Override
    public void trackCustomEvent(String eventName) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                debugLog("measure " + eventName);
                TuneEvent event = new TuneEvent(eventName)
                        .withContentId(gameLang)
                        .withAttribute5(TuneWrapper.cityId);
                tune.measureEvent(event);
            }
        }, false);
    }

    @Override
    public void trackFbLogin() {
        trackCustomEvent("FBLogin");
    }

    @Override
    public void trackIap(SylarixBilling.PurchaseDetails purchase) {
        // Without a receipt, the purchase is measured with no receipt data.
        trackIap(purchase, null, null);
    }

    @Override
    public void trackIap(final SylarixBilling.PurchaseDetails purchase, final String originalJson, final String signature) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    debugLog("trackIap");

                    // The product id comes from the "product_id" field of the JSON payload, while
                    // the price is looked up by purchase.getSku().
                    final String sku = new JSONObject(purchase.getPayload()).getString("product_id");
                    final Iap.CurrencyPrice price = Settings.iap.getCurrencyPrice(purchase.getSku());

                    final ArrayList<TuneEventItem> items = new ArrayList<TuneEventItem>();
                    // One item with quantity 1, whose unit price and revenue both equal the
                    // looked-up price.
                    TuneEventItem item = new TuneEventItem(sku)
                            .withQuantity(1)
                            .withUnitPrice(price.getPrice())
                            .withRevenue(price.getPrice());
                    items.add(item);

                    TuneEvent event = new TuneEvent("purchase")
                            .withEventItems(items)
                            .withRevenue(price.getPrice())
                            .withAdvertiserRefId(purchase.getOrderId())
                            .withCurrencyCode(price.getCurrencyCode())
                            .withContentId(gameLang)
                            .withAttribute5(TuneWrapper.cityId);

                    // A receipt is attached only when both the JSON and the signature are present.
                    if ((originalJson == null) || (signature == null)) {
                        tune.measureEvent(event);
                    } else {
                        tune.measureEvent(event.withReceipt(originalJson, signature));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Can't track event: " + e.getMessage());
                }
            }
        }, false);
    }

    @Override
    public void trackIapSum(int sum) {
        trackCustomEvent("IAPSum_" + sum);
    }

    @Override
    public void trackInviteAccepted(String id) {
        // The invite id becomes the event item name; this event carries no language or city id.
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                debugLog("measure FbInviteAccepted: " + id);
                final ArrayList<TuneEventItem> items = new ArrayList<TuneEventItem>();
                items.add(new TuneEventItem(id));
                TuneEvent event = new TuneEvent("FbInviteAccepted")
                        .withEventItems(items);
                tune.measureEvent(event);
            }
        }, false);
    }

    @Override
    public void trackLevel(int level) {
        // Example: level 5 gives "Level5"; trackIapSum names its events the same way, such as
        // "IAPSum_100".
        trackCustomEvent("Level" + level);
    }

    @Override
    public void trackReturningUser() {
        trackCustomEvent("returningUser");
    }

    @Override
    public void trackSpendCashOnAcceleration(int spent) {

    }

    @Override
    public void trackTutorialComplete() {
        trackCustomEvent("TutorialFinished");
    }

    @Override
    public void trackVideoAd(boolean rewarded, String provider, String place, String level) {

    }

    @Override
    public void trackZooRestored() {
        trackCustomEvent("ZooRestored");
    }

}
