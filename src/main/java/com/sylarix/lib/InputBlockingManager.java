/*
 * Reference-counts input blocks on one GL surface: block() hands out a token, and touch stays
 * disabled on the registered view while any token is held.
 */
package com.sylarix.lib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InputBlockingManager {
    private static final String TAG = "InputBlockingManager";
    private static ArrayList<Integer> mBlockers = new ArrayList<Integer>(1);
    private static int mNextId = 1;
    private static boolean mIsBlocked = false;

    private static WeakReference<SylarixGLSurfaceView> mGlView;

    public static synchronized int block()
    {
        // Ids count up from 1, and reset() does not restart them.
        int newBlocker = mNextId++;
        mBlockers.add(newBlocker);
        reevalState();
        return newBlocker;
    }

    public static synchronized boolean isBlocked()
    {
        return mIsBlocked;
    }

    private static void reevalState() {
        boolean shouldBlock = mBlockers.size() > 0;
        // Touch is changed only when the state flips; with no live view, mIsBlocked keeps its
        // value so the next call retries.
        if (mIsBlocked != shouldBlock) {
            if (mGlView != null) {
                SylarixGLSurfaceView glImpl = mGlView.get();
                if (glImpl != null) {
                    mIsBlocked = shouldBlock;
                    glImpl.setDisableTouch(mIsBlocked);
                } else {
                    Log.e(TAG, "Attempt to block input for deleted glView");
                }
            } else {
                Log.e(TAG, "Attempt to block input for non-initialized glView");
            }
        }
    }

    public static synchronized void reset(SylarixGLSurfaceView surface)
    {
        mIsBlocked = false;
        // Outstanding tokens are dropped, so a later unblock with one of them does nothing.
        mBlockers.clear();
        mGlView = new WeakReference<SylarixGLSurfaceView>(surface);
    }

    public static synchronized void unblock(int blocker)
    {
        // Boxing selects remove(Object), so the token is removed by value, not by index.
        boolean removed = mBlockers.remove(Integer.valueOf(blocker));
        if (removed) {
            reevalState();
        }
    }
}
