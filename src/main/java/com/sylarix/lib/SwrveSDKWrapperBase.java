/*
 * Adds static helpers over the SDK's static instance, one to tear it down and one to check
 * readiness, each synchronized on the class.
 */
package com.sylarix.lib;

import android.app.Activity;

import com.swrve.sdk.SwrveSDK;

public class SwrveSDKWrapperBase extends SwrveSDK
{
    protected static final String TAG = "SylarixSwrve";

    public synchronized static void clearCachedEvents()
    {
    }

    /**
     * Exceptions from onDestroy are logged and ignored, and instance is set to null either way.
     */
    public synchronized static void destroyInstance(Activity aActivity) {
        if (instance != null) {
            try {
                instance.onDestroy(aActivity);
            } catch (Exception e) {
                Log.e(TAG, "Error in onDestroy() call while recreating instance. Ignoring.");
            }
            instance = null;
        }
    }

    /**
     * Ready means an instance exists and it reports a non-null user id.
     */
    public synchronized static boolean isReady() {
        return instance != null && instance.getUserId() != null;
    }
}
