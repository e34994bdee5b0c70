/*
 * Lifecycle and deep-link hooks an install-attribution tracker receives from the launcher
 * activity.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.net.Uri;

public interface IInstallTracker {
    void onLauncherCreate(Activity activity);

    void onLauncherResume(Activity activity);

    void setReferralUrl(Uri url);

    void retrieveDeeplink(Activity activity);
}
