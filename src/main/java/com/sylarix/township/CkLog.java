package com.sylarix.township;

import com.sylarix.lib.Log;

/**
 * Logging through com.sylarix.lib.Log. The message is formatted only when arguments are given,
 * so a message built by concatenation may hold '%'.
 */
public class CkLog {

    private static final String TAG = "CkLog";

    public static void d(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void dd(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void di(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void de(String msg) {
        Log.e(TAG, msg);
    }

    private static String format(String fmt, Object... args) {
        return args.length > 0 ? String.format(fmt, args) : fmt;
    }
}
