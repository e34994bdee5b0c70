/*
 * Flattens a Throwable and its cause chain into one string for native code.
 */
package com.sylarix.lib;

public class JniWrapperHelpers {

    private static native void nativeThreadStart(long nativePtr);

    /**
     * Return exception description
     * @return exception description
     */
    public static String getExceptionDesription(Throwable e) {
        if (e != null) {
            StringBuilder os = new StringBuilder();
            Throwable error = e;

            // Each pass writes the throwable, " : ", every frame followed by "->", then "caused by
            // : " before the next cause, e.g. "E1 : a->b->caused by : E2 : c->".
            do {
                os.append(error.toString());
                os.append(" : ");
                for (StackTraceElement el : error.getStackTrace()) {
                    os.append(el);
                    os.append("->");
                }
                error = error.getCause();
                if (error != null)
                    os.append("caused by : ");
            } while (error != null);

            return os.toString();
        }

        return "null";
    }
}
