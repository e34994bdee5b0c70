/*
 * Turns soft-keyboard show/hide results from InputMethodManager into a native visibility callback,
 * which is posted through Sylarix.runOnRender rather than called directly.
 */
package com.sylarix.lib;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardStateReceiver extends ResultReceiver {

    public static native void nativeOnKeyboardVisibilityChanged(final boolean visible, final boolean forced);

    protected static void onKeyboardVisibilityChanged(final boolean visible, final boolean forced) {
        Sylarix.runOnRender(new Runnable () {
            @Override
            public void run() {
                nativeOnKeyboardVisibilityChanged(visible, forced);
            }
        });
    }

    public KeyboardStateReceiver() {
        // With no Handler, results arrive on whichever thread sends them, so
        // onKeyboardVisibilityChanged re-posts the native call.
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        // forced is true only when the keyboard actually changed state; the UNCHANGED codes report
        // visibility with forced false, and any other code is ignored.
        if (resultCode == InputMethodManager.RESULT_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
            onKeyboardVisibilityChanged(true, resultCode == InputMethodManager.RESULT_SHOWN);
        } else if (resultCode == InputMethodManager.RESULT_HIDDEN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
            onKeyboardVisibilityChanged(false, resultCode == InputMethodManager.RESULT_HIDDEN);
        }
    }
}
