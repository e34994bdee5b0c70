/*
 * Static helpers for debug options kept in the preferences returned by Sylarix.getPreferences(): a
 * string set stored under DebugOptionsSet names the options, and each named option is a separate
 * boolean preference. loadDebugPreferences replaces the name set with one read from an XML stream,
 * getEnabledDebugOptionsList reports the names whose boolean is true, and resetDebugPreferences
 * sets every named option to false. When preferences are unavailable, reads return empty results
 * and writes do nothing.
 */
package com.sylarix.township.lib;

import android.content.SharedPreferences;

import com.sylarix.lib.Log;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.XMLParser;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class Settings
{
    private static final String DEBUG_OPTIONS_SETTING = "DebugOptionsSet";

    public static final Iap iap = new Iap();

    /**
     * Returns a new empty set when preferences are missing, the key is absent or the stored value
     * is not a string set.
     */
    public static Set<String> getDebugOptionNames() {
        Set<String> result = null;
        SharedPreferences prefs = Sylarix.getPreferences();
        if (prefs != null) {
            try {
                result = prefs.getStringSet(DEBUG_OPTIONS_SETTING, null);
            } catch (ClassCastException e) {
                Log.e("Settings", "Invalid stored set");
            }
        }
        if (null == result) {
            result = new HashSet<>();
        }

        return result;
    }

    /**
     * Joins the enabled names with ", " and trims the trailing separator, for example "a, b"; the
     * order follows set iteration, and entries that are not booleans are logged and skipped.
     */
    public static String getEnabledDebugOptionsList() {
        String result;

        SharedPreferences prefs = Sylarix.getPreferences();
        if (prefs == null) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder();

            for (final String option: getDebugOptionNames()) {
                try {
                    if (prefs.getBoolean(option, false)) {
                        sb.append(option).append(", ");
                    }
                } catch (ClassCastException e) {
                    Log.e("Settings", "Invalid option type for " + option);
                }
            }

            if (sb.length() > 2) {
                sb.setLength(sb.length() - 2);
            }

            result = sb.toString();
        }

        return result;
    }

    public static boolean isProduction() {
        return true;
    }

    public static void loadDebugPreferences(InputStream inputData) {
        if (null != inputData) {
            final Set<String> options = XMLParser.loadPreferences(inputData);
            saveDebugOptionNames(options);
        }
    }

    /**
     * Clears only the boolean values; the stored name set is kept.
     */
    public static void resetDebugPreferences() {
        final SharedPreferences prefs = Sylarix.getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            final Set<String> saved = getDebugOptionNames();
            for (String pref: saved) {
                editor.putBoolean(pref, false);
            }
            editor.apply();
        }
    }

    // do not make it public, loadDebugPreferences() should be used
    static void saveDebugOptionNames(final Set<String> optionNames) {
        SharedPreferences prefs = Sylarix.getPreferences();
        if (prefs != null) {
            prefs.edit().putStringSet(DEBUG_OPTIONS_SETTING, optionNames).apply();
        }
    }
}
