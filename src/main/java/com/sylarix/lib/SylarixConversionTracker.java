/*
 * Sends analytics events to registered IEventTracker instances, each keyed by the name it reports
 * from getSdkName. Most events come in two overloads: one loops over every registered tracker, the
 * other sends to the tracker under a given tag and falls back to the shared NULL_TRACKER when that
 * tag is unknown. Registration rejects a null tracker, a null name or a name already taken. In
 * debug builds NULL_TRACKER is registered too, so broadcasts also reach it. A few events exist
 * only in broadcast form and a few only in tagged form.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SylarixConversionTracker {

    private static final String TAG = "SylarixConversionTracker";

    /**
     * Read once when the class loads, so it decides whether NULL_TRACKER is registered and whether
     * referral sources are logged.
     */
    private static final boolean DEBUG = Sylarix.isDebugBuild();

    private static final IEventTracker NULL_TRACKER = new NullConversionTracker(DEBUG);

    /**
     * Initial capacity 5, load factor 0.8 and concurrency level 1; a ConcurrentHashMap can be
     * iterated by a broadcast while another thread registers, with no
     * ConcurrentModificationException.
     */
    private static Map<String, IEventTracker> mListeners = new ConcurrentHashMap<>(5, 0.8f, 1);

    static {
        if (DEBUG) {
            // Registered under its own name, so a later addListener with that same name is
            // rejected as a duplicate.
            mListeners.put(NULL_TRACKER.getSdkName(), NULL_TRACKER);
        }
    }

    static public void addListener(IEventTracker eventTracker) {
        if (eventTracker == null) {
            Log.e(TAG, "listener can't be null");
            return;
        }

        final String tag = eventTracker.getSdkName();
        if (tag == null) {
            Log.e(TAG, "listener tag can't be null");
            return;
        } else if (mListeners.containsKey(tag)) {
            Log.e(TAG, "listener with tag <" + tag + "> already registered");
            return;
        }

        mListeners.put(tag, eventTracker);
    }

    public static void disableTracking() {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.disableTracking();
        }
    }

    public static void disableTracking(final String tag) {
        // An unregistered tag resolves to NULL_TRACKER, so this call does not fail on an unknown
        // tag.
        getListenerByTag(tag).disableTracking();
    }

    /**
     * Never returns null; a null tag, though, makes ConcurrentHashMap.get throw
     * NullPointerException.
     */
    private static IEventTracker getListenerByTag(final String tag) {
        IEventTracker eventTracker = mListeners.get(tag);
        if (eventTracker == null) {
            if (DEBUG) {
                Log.d(TAG, "No listener found for tag: " + tag);
            }
            eventTracker = NULL_TRACKER;
        }
        return eventTracker;
    }

    /**
     * Debug builds only; uri stays an empty string when the launching intent is missing or has no
     * data.
     */
    private static void logReferralSources(final Activity activity, final String reason) {
        if (!DEBUG || activity == null) {
            return;
        }

        final String callingPkg = activity.getCallingPackage();
        String uri = "";
        final Intent intent = activity.getIntent();
        if (intent != null) {
            final Uri data = intent.getData();
            if (data != null) {
                uri = data.toString();
            }
        }

        Log.d(TAG, "ReferralSources at " + reason + ": callingPkg=" + callingPkg + " ref=" + uri);
    }

    /**
     * Logs referral sources first, then passes the activity to every tracker in turn.
     */
    public static void onLauncherCreate(final Activity activity) {
        logReferralSources(activity, "create");
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.onLauncherCreate(activity);
        }
    }

    public static void onLauncherResume(final Activity activity) {
        logReferralSources(activity, "resume");
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.onLauncherResume(activity);
        }
    }

    /**
     * Broadcast only; there is no tagged variant.
     */
    public static void retrieveDeeplink(final Activity activity) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.retrieveDeeplink(activity);
        }
    }

    public static void setCityId(final String cityId) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.setCityId(cityId);
        }
    }

    public static void setGameLang(final String lang) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.setGameLang(lang);
        }
    }

    public static void setReferralUrl(final Uri uri) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.setReferralUrl(uri);
        }
    }

    public static void setUserId(final String id) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.setUserId(id);
        }
    }

    /**
     * Sets the user id on one tracker only, leaving the others unchanged.
     */
    public static void setUserId(final String tag, final String id) {
        getListenerByTag(tag).setUserId(id);
    }

    public static void trackAchievement(final String uniqueKey, final int action) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackAchievement(uniqueKey, action);
        }
    }

    public static void trackAchievement(
            final String tag,
            final String uniqueKey,
            final int action) {
        getListenerByTag(tag).trackAchievement(uniqueKey, action);
    }

    public static void trackBackToGameAfterXAndGetReward(final int cityId) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackBackToGameAfterXAndGetReward(cityId);
        }
    }

    public static void trackBackToGameAfterXAndGetReward(
            final String tag,
            final int cityId) {
        getListenerByTag(tag).trackBackToGameAfterXAndGetReward(cityId);
    }

    public static void trackBackToGameFromBanner(final int cityId, final boolean clicked) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackBackToGameFromBanner(cityId, clicked);
        }
    }

    public static void trackBackToGameFromBanner(
            final String tag,
            final int cityId,
            final boolean clicked) {
        getListenerByTag(tag).trackBackToGameFromBanner(cityId, clicked);
    }

    public static void trackCrosspromoEvent(final String eventName, final int action, final String label, final String payload) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackCrosspromoEvent(eventName, action, label, payload);
        }
    }

    public static void trackCrosspromoEvent(final String tag, final String eventName, final int action, final String label, final String payload) {
        getListenerByTag(tag).trackCrosspromoEvent(eventName, action, label, payload);
    }

    public static void trackCustomEvent(final String eventName) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackCustomEvent(eventName);
        }
    }

    public static void trackCustomEvent(final String tag, final String eventName) {
        getListenerByTag(tag).trackCustomEvent(eventName);
    }

    public static void trackFbLogin() {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackFbLogin();
        }
    }

    public static void trackFbLogin(final String tag) {
        getListenerByTag(tag).trackFbLogin();
    }

    /**
     * trackIap has only broadcast forms; the second overload also passes a price and a country
     * code.
     */
    public static void trackIap(final SylarixBilling.PurchaseDetails purchase) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackIap(purchase);
        }
    }

    public static void trackIap(
            final SylarixBilling.PurchaseDetails purchase,
            final String price,
            final String countryCode) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackIap(purchase, price, countryCode);
        }
    }

    public static void trackIapSum(final int count) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackIapSum(count);
        }
    }

    public static void trackIapSum(final String tag, final int count) {
        getListenerByTag(tag).trackIapSum(count);
    }

    /**
     * Exists only in tagged form, so an invite reaches a single tracker.
     */
    public static void trackInviteAccepted(final String tag, final String fid) {
        getListenerByTag(tag).trackInviteAccepted(fid);
    }

    public static void trackLevel(final int location) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackLevel(location);
        }
    }

    public static void trackLevel(final String tag, final int location) {
        getListenerByTag(tag).trackLevel(location);
    }

    public static void trackReturningUser() {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackReturningUser();
        }
    }

    public static void trackReturningUser(final String tag) {
        getListenerByTag(tag).trackReturningUser();
    }

    public static void trackSpendCashOnAcceleration(final int coins) {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackSpendCashOnAcceleration(coins);
        }
    }

    public static void trackSpendCashOnAcceleration(
            final String tag,
            final int coins) {
        getListenerByTag(tag).trackSpendCashOnAcceleration(coins);
    }

    public static void trackTutorialComplete() {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackTutorialComplete();
        }
    }

    public static void trackTutorialComplete(final String tag) {
        getListenerByTag(tag).trackTutorialComplete();
    }

    /**
     * Tagged only; isStart, unitId, sdk and label go to the chosen tracker unchanged.
     */
    public static void trackVideoAd(
            final String tag,
            final boolean isStart,
            final String unitId,
            final String sdk,
            final String label) {
        getListenerByTag(tag).trackVideoAd(isStart, unitId, sdk, label);
    }

    public static void trackZooRestored() {
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackZooRestored();
        }
    }

    /**
     * Like the other tagged overloads, an unknown tag routes the event to NULL_TRACKER.
     */
    public static void trackZooRestored(final String tag) {
        getListenerByTag(tag).trackZooRestored();
    }
}
