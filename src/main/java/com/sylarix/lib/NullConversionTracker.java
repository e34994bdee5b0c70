/*
 * Implements IEventTracker with no effect: every method ignores its arguments and at most writes
 * one debug line naming the call. Logging is chosen once at construction. It can therefore be
 * passed wherever a tracker is expected, and no call changes any state or reaches an outside
 * service.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.net.Uri;

public class NullConversionTracker implements IEventTracker {

    private final static String TAG = "NullConversionTracker";
    /**
     * Reported by getSdkName; it equals TAG.
     */
    private final static String SDK_NAME = "NullConversionTracker";

    /**
     * Fixed at construction; when false, every method returns without doing anything.
     */
    private final boolean mLog;

    /**
     * Pass true to see which tracker calls the app makes.
     */
    public NullConversionTracker(final boolean isLog) {
        mLog = isLog;
    }

    @Override
    public void disableTracking() {
        if (mLog) {
            Log.d(TAG, "dummy disableTracking called");
        }
    }

    /**
     * The only method with a result, always the constant name.
     */
    @Override
	public String getSdkName() {
		return SDK_NAME;
	}

    @Override
    public void onLauncherCreate(final Activity activity) {
        if (mLog) {
            Log.d(TAG, "dummy onLauncherCreate called");
        }
    }

    @Override
    public void onLauncherResume(final Activity activity) {
        if (mLog) {
            Log.d(TAG, "dummy onLauncherResume called");
        }
    }

    /**
     * No deep link is fetched or delivered; the activity argument is ignored.
     */
    @Override
    public void retrieveDeeplink(final Activity activity) {
        if (mLog) {
            Log.d(TAG, "dummy retrieveDeeplink called");
        }
    }

    @Override
	public void setCityId(final String cityId) {
        if (mLog) {
            Log.d(TAG, "dummy setCityId called");
        }
    }

    @Override
    public void setGameLang(final String lang) {
        if (mLog) {
            Log.d(TAG, "dummy setGameLang called");
        }
    }

    @Override
    public void setReferralUrl(final Uri uri) {
        if (mLog) {
            Log.d(TAG, "dummy setReferralUrl called");
        }
    }

    @Override
    public void setUserId(String userId) {
        if (mLog) {
            Log.d(TAG, "dummy setUserId called");
        }
    }

    @Override
    public void trackAchievement(String id, int level) {
        if (mLog) {
            Log.d(TAG, "dummy trackAchievement called");
        }
    }

    @Override
    public void trackBackToGameAfterXAndGetReward(int level) {
        if (mLog) {
            Log.d(TAG, "dummy trackBackToGameAfterXAndGetReward called");
        }
    }

    @Override
    public void trackBackToGameFromBanner(int id, boolean isTracked) {
        if (mLog) {
            Log.d(TAG, "dummy trackBackToGameFromBanner called");
        }
    }

    @Override
    public void trackCrosspromoEvent(String id, int wsValue, String controller, String action) {
        if (mLog) {
            Log.d(TAG, "dummy trackCrosspromoEvent called");
        }
    }

    /**
     * The JSON text is neither parsed nor checked.
     */
    @Override
    public void trackCustomEvent(final String jsonValue) {
        if (mLog) {
            Log.d(TAG, "dummy trackCustomEvent called");
        }
    }

    @Override
    public void trackFbLogin() {
        if (mLog) {
            Log.d(TAG, "dummy trackFbLogin called");
        }
    }

    /**
     * The two trackIap overloads log different messages, so the output shows which form was
     * called.
     */
    @Override
	public void trackIap(final SylarixBilling.PurchaseDetails purchase) {
        if (mLog) {
            Log.d(TAG, "dummy trackIap called for purchase");
        }
    }

    @Override
    public void trackIap(final SylarixBilling.PurchaseDetails purchase, final String json, final String signature) {
        if (mLog) {
            Log.d(TAG, "dummy trackIap called for purchase+json+sig");
        }
    }

    /**
     * The amount is ignored; no totals are kept across calls.
     */
    @Override
	public void trackIapSum(int amount) {
        if (mLog) {
            Log.d(TAG, "dummy trackIapSum called");
        }
    }

    @Override
	public void trackInviteAccepted(final String inviteId) {
        if (mLog) {
            Log.d(TAG, "dummy trackInviteAccepted called");
        }
    }

    @Override
	public void trackLevel(int level) {
        if (mLog) {
            Log.d(TAG, "dummy trackLevel called");
        }
    }

    @Override
	public void trackReturningUser() {
        if (mLog) {
            Log.d(TAG, "dummy trackReturningUser called");
        }
    }

    @Override
	public void trackSpendCashOnAcceleration(int amount) {
        if (mLog) {
            Log.d(TAG, "dummy trackSpendCashOnAcceleration called");
        }
    }

    @Override
    public void trackTutorialComplete() {
        if (mLog) {
            Log.d(TAG, "dummy trackTutorialComplete called");
        }
    }

    /**
     * None of the four arguments is read; only the method name is logged.
     */
    @Override
    public void trackVideoAd(boolean isAvailable, String network, String placement, String status) {
        if (mLog) {
            Log.d(TAG, "dummy trackVideoAd called");
        }
    }

    /**
     * Like every method here it returns at once when logging is off.
     */
    @Override
	public void trackZooRestored() {
        if (mLog) {
            Log.d(TAG, "dummy trackZooRestored called");
        }
    }
}
