/*
 * Routes log calls to a native logger: every public method funnels into log(), which stamps the
 * time on the calling thread and posts the native write through Sylarix.runOnGLThread. Messages
 * therefore keep their call-time timestamp even though they are written later, and all the public
 * methods return 0.
 */
package com.sylarix.lib;

public final class Log {
    /**
     * These priority values equal those of android.util.Log.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    private static class Message {
        private int level;
        private String tag;
        private long timestamp;
        private String msg;

        public Message(int level, String tag, long timestamp, String msg) {
            this.level = level;
            this.tag = tag;
            this.timestamp = timestamp;
            this.msg = msg;
        }

        /**
         * Writes synchronously on the calling thread, unlike log(), which posts to the GL thread.
         */
        public void print() {
            nativeLog(level, tag, timestamp, msg);
        }
    }

    private Log() {}

    public static int v(String tag, String msg) {

        return log(VERBOSE, tag, msg);
    }

    public static int d(String tag, String msg) {
        return log(DEBUG, tag, msg);
    }

    public static int debugOnly(String tag, String msg) {
        // Outside debug builds nothing is logged and 0 is returned.
        return Sylarix.isDebugBuild() ? d(tag, msg) : 0;
    }

    public static int i(String tag, String msg) {
        return log(INFO, tag, msg);
    }

    public static int w(String tag, String msg) {
        return log(WARN, tag, msg);
    }

    public static int e(String tag, String msg) {
        return log(ERROR, tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return log(VERBOSE, tag, msg, tr);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return log(DEBUG, tag, msg, tr);
    }

    public static int debugOnly(String tag, String msg, Throwable tr) {
        return Sylarix.isDebugBuild() ? d(tag, msg, tr) : 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return log(INFO, tag, msg, tr);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return log(WARN, tag, msg, tr);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return log(ERROR, tag, msg, tr);
    }

    public static int w(String tag, Throwable tr) {
        // A placeholder "-" message is used, so the output is essentially the stack trace.
        return w(tag, "-", tr);
    }

    public static int wtf(String tag, String msg) {
        // wtf has no separate level and logs at ERROR.
        return e(tag, msg);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return e(tag, msg, tr);
    }

    private static int log(final int level, final String tag, final String msg) {
        // The timestamp is read here, before posting, so delay in the GL queue does not shift it.
        final long timestamp = System.currentTimeMillis();
        Sylarix.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeLog(level, tag, timestamp, msg);
            }
        });
        return 0;
    }

    private static int log(final int level, final String tag, final String msg, final Throwable tr) {
        // The stack trace is appended after a newline, so the Throwable overloads send one
        // combined message.
        return log(level, tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static native void nativeLog(int level, String tag, long timestamp, final String msg);
}
