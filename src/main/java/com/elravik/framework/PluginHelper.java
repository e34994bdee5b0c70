/*
 * Static helpers for plugin code. One names the current activity's screen orientation as a string,
 * and the rest forward debug and error logging to com.sylarix.lib.Log under the caller's tag.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.res.Configuration;

import com.sylarix.lib.Log;
import com.sylarix.lib.Sylarix;

public class PluginHelper {

    /**
     * "landscape" or "portrait" from the running activity's configuration; null while there is
     * no activity.
     */
    public static String getApplicationOrientation() {
        Activity act = Sylarix.getApplicationActivity();
        if (act == null)
            return null;
        // Any orientation other than landscape, such as undefined, is reported as portrait.
        return act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
