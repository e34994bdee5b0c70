/*
 * Bridges Android touch input, pinch gestures and frame timing to the native engine. Touch events
 * are reduced to one tracked main pointer, and each down, move, up or cancel is posted to the
 * render thread through Sylarix.runOnRender as a native call. Pinch gestures go through a
 * ScaleGestureDetector, and a double-tap GestureDetector forwards its events to that detector.
 * Between onResume and onPause a Choreographer callback calls mRenderer.onSynced every frame.
 * After input, ScreenOnKeeper holds the screen on for a fixed time, and debug builds with a
 * preference flag open a dialog on a two-finger double tap.
 */
package com.sylarix.lib;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.sylarix.township.lib.Dialogs;

public class SylarixGLSurfaceView extends GLSurfaceViewV17 {
    private static final int FINGER_NOT_SET_ID = -1;
    private static final String TAG = "SylarixGLSurfaceView";

    /**
     * Static, so it is shared by every instance; onPause reads it unless setDropGlContextOnPause
     * has asked for a one-time drop.
     */
    private static boolean mPreserveGlContext = true;				// preserve OpenGL context

    private SylarixRenderer mRenderer;
    private ScreenOnKeeper screenOnKeeper = null;

    public boolean IsTouched() {
        return isTouched;
    }
    /**
     * Set true only by an ACTION_DOWN through onFingerDown; a second finger, cancel, lift or
     * onResume clears it.
     */
    private boolean isTouched = false;
    /**
     * Holds a pointer id, not a pointer index; onFingerDown converts the index it gets. It is -1
     * while no finger is tracked.
     */
    private int mainFingerId = FINGER_NOT_SET_ID;

    /**
     * Sends the double tap and every later event of the same sequence to mScaleDetector. When
     * mDoubleTapScaleDetector consumes an event, onTouchEvent skips the scale detector, so this is
     * how it still sees them.
     */
    private class DoubleTapScaleListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // deliver event to the scale listener
            mScaleDetector.onTouchEvent(e);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // IMPORTANT: deliver all events to the scale listener
            mScaleDetector.onTouchEvent(e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning false leaves single taps unconsumed; they reach the engine only as the
            // nativeTouch calls made in onTouchEvent.
            return false;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * The anchor is the gesture focus truncated to ints. skipRelease is false when the pinch
         * begins and true on each following scale step.
         */
        private void adjustAnchorPointForGestureRecognizer(final PointF anchorPoint, final boolean skipRelease) {
            // Each caller passes a fresh PointF, so the render thread reads stable values.
            Sylarix.runOnRender(new Runnable() {
                @Override
                public void run() {
                    Sylarix.nativeSetAnchorPoint((int) anchorPoint.x, (int) anchorPoint.y, skipRelease);
                }
            });
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            PointF anchorPoint = new PointF(detector.getFocusX(), detector.getFocusY());
            adjustAnchorPointForGestureRecognizer(anchorPoint, true);

            // getScaleFactor is the change since the previous scale event, not since the pinch
            // began. It is copied to a final local so the runnable uses the value from this
            // moment.
            final float scaleFactor = detector.getScaleFactor();
            Sylarix.runOnRender(new Runnable() {
                @Override
                public void run() {
                    Sylarix.nativeScale(scaleFactor);
                }
            });
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            PointF anchorPoint = new PointF(detector.getFocusX(), detector.getFocusY());
            adjustAnchorPointForGestureRecognizer(anchorPoint, false);

            // onFingerUp clears this flag and sends nativeScaleEnd; onScaleEnd does not notify the
            // engine.
            scaleInProcess = true;
            Sylarix.runOnRender(new Runnable() {
                @Override
                public void run() {
                    Sylarix.nativeScaleBegin();
                }
            });

            // The base listener returns true, so the detector goes on to report onScale.
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDoubleTapScaleDetector;

    private boolean scaleInProcess = false;

    public static boolean getPreserveGlContextOnPause() {
        return mPreserveGlContext;
    }

    /**
     * Returns true only in debug builds with the "AsanaReports" preference set, and it reads the
     * preference again on every call.
     */
    private boolean isActiveTwoFingerDoubleTap() {
        if (!Sylarix.isDebugBuild())
            return false;
        SharedPreferences preferences = Sylarix.getPreferences();
        return preferences != null && preferences.getBoolean("AsanaReports", false);
    }
    
    /**
     * fingerId is a pointer index. With newDown true it sends ACTION_DOWN and marks the touch
     * active. With false it sends ACTION_POINTER_DOWN for a finger that takes over from the lifted
     * main finger, and isTouched becomes false.
     */
    private void onFingerDown(MotionEvent event, final int fingerId, boolean newDown) {
        isTouched = newDown;

        final int x = (int) event.getX(fingerId);
        final int y = (int) event.getY(fingerId);
        mainFingerId = event.getPointerId(fingerId);

        final int action = (newDown ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN);
        Sylarix.runOnRender(new Runnable() {
            @Override
            public void run() {
                Sylarix.nativeTouch(action, x, y);
            }
        });
    }

    /**
     * Cancels on the engine only when a main finger was tracked. mainFingerId is kept, so after a
     * second finger lands the first finger's moves still reach nativeTouch.
     */
    private void onFingerResetTouch() {
        if (mainFingerId != FINGER_NOT_SET_ID) {
            Sylarix.runOnRender(new Runnable() {
                @Override
                public void run() {
                    Sylarix.nativeCancelMouse();
                }
            });
        }
        isTouched = false;
    }

    /**
     * timeEvent holds the event time of the last two-finger press in milliseconds, or 0 when there
     * is none to pair with.
     */
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    private long timeEvent = 0;
    private void onTwoFingerDoubleTap(MotionEvent event) {
        Dialogs.createAsanaTaskDialog("", false, null, null);
    }

    /**
     * If the touch that began with ACTION_DOWN is still active, ACTION_UP is sent at the main
     * finger's position. Otherwise the native touch is cancelled. Any open pinch is then closed
     * and all tracking is cleared.
     */
    private void onFingerUp(MotionEvent event) {
        if (isTouched) {
            if (mainFingerId != FINGER_NOT_SET_ID) {
                int fingerId = event.findPointerIndex(mainFingerId);

                // findPointerIndex returns -1 when the id is missing from this event, which
                // matches FINGER_NOT_SET_ID, and then no up is sent.
                if (fingerId != FINGER_NOT_SET_ID) {
                    final int x = (int) event.getX(fingerId);
                    final int y = (int) event.getY(fingerId);
                    Sylarix.runOnRender(new Runnable() {
                        @Override
                        public void run() {
                            Sylarix.nativeTouch(MotionEvent.ACTION_UP, x, y);
                        }
                    });
                }
            }
        } else {
            onFingerResetTouch();
        }

        // nativeScaleEnd is sent here, when the finger lifts, and only if onScaleBegin ran since
        // the last lift.
        if (scaleInProcess) {
            scaleInProcess = false;
            Sylarix.runOnRender(new Runnable() {
                @Override
                public void run() {
                    Sylarix.nativeScaleEnd();
                }
            });
        }

        isTouched = false;
        mainFingerId = FINGER_NOT_SET_ID;
    }

    private void onMainFingerMove(MotionEvent event) {
        if (mainFingerId != FINGER_NOT_SET_ID) {
            final int fingerId = event.findPointerIndex(mainFingerId);

            if (fingerId != FINGER_NOT_SET_ID) {
                final int x = (int) event.getX(fingerId);
                final int y = (int) event.getY(fingerId);
                Sylarix.runOnRender(new Runnable() {
                    @Override
                    public void run() {
                        Sylarix.nativeTouch(MotionEvent.ACTION_MOVE, x, y);
                    }
                });
            }
        }
    }

    private void onMainFingerReset() {
        onFingerResetTouch();
        mainFingerId = FINGER_NOT_SET_ID;
    }

    private boolean mDisableTouch = false;
    private boolean mDropGlContextNext = false;

    private Choreographer.FrameCallback choreographerCallback;

    /**
     * The screen-on timer starts at once, so a freshly shown view stays awake before any input
     * arrives.
     */
    public SylarixGLSurfaceView(Context context) {
        super(context);

        screenOnKeeper = new ScreenOnKeeper(context);
        screenOnKeeper.Reset();

		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x00020000 is ES 2.0.
		// Below that the default client version stays in use.
		if (info.reqGlEsVersion >= 0x00020000)
			setEGLContextClientVersion(2);

        mRenderer = new SylarixRenderer();

        // Asks for 8-bit RGBA, a 16-bit depth buffer and an 8-bit stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);    
        setRenderer(mRenderer);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mDoubleTapScaleDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
		mDoubleTapScaleDetector.setOnDoubleTapListener(new DoubleTapScaleListener());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The callback posts itself again each frame, so it keeps running until onPause
            // removes it.
            choreographerCallback = new Choreographer.FrameCallback() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void doFrame(long frameTimeNanos) {
                    mRenderer.onSynced();
                    Choreographer.getInstance().postFrameCallback(this);
                }
            };
        }
    }

    public SylarixRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        screenOnKeeper.Reset();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The drop request applies to one pause only. For example, with mPreserveGlContext true
        // and setDropGlContextOnPause called, this pause keeps nothing and the next pause
        // preserves the context again.
        setPreserveEGLContextOnPause(mPreserveGlContext && !mDropGlContextNext);
        mDropGlContextNext = false;
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Choreographer.getInstance().removeFrameCallback(choreographerCallback);
        }
    }

    @Override
    public void onResume() {
        screenOnKeeper.Reset();
        // Clears isTouched so that a touch begun before the pause does not count as active.
        isTouched = false;
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Choreographer.getInstance().postFrameCallback(choreographerCallback);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // compare equal for any finger.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Two two-finger presses that fall within the double-tap timeout, outside a pinch, open
        // the dialog. With a 300 ms timeout, a press at 1000 stores 1000, and a press at 1200
        // gives 200 < 300, so it fires and stores 1200.
        if (isActiveTwoFingerDoubleTap() && pointerCount == 2 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && !mScaleDetector.isInProgress()) {
            if (timeEvent != 0) {
                long lastDown = timeEvent;
                timeEvent = event.getEventTime();
                if (timeEvent - lastDown < DOUBLE_TAP_TIMEOUT) {
                    onTwoFingerDoubleTap(event);
                }
            } else {
                timeEvent = event.getEventTime();
            }
        }

        if (!mDisableTouch) {
            try {
                // The detectors get single-finger down, up and cancel events and any event with
                // more than one pointer; single-finger moves skip them. Exceptions thrown by a
                // detector are ignored so the engine dispatch below still runs.
                if ((pointerCount == 1 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) || (action == MotionEvent.ACTION_POINTER_UP || pointerCount > 1)) {
                    if (!mDoubleTapScaleDetector.onTouchEvent(event)) {
                        mScaleDetector.onTouchEvent(event);
                    }
                }
            } catch (Exception ee) {
            }

            if (action == MotionEvent.ACTION_DOWN) {
                onFingerDown(event, 0, true);
            }
            else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                onFingerResetTouch();
            }
            else if (action == MotionEvent.ACTION_UP) {
                onFingerUp(event);
                // Once the window has passed since the stored press, timeEvent is reset so a stale
                // press cannot pair with a later one.
                if (isActiveTwoFingerDoubleTap() && event.getEventTime() - timeEvent >= DOUBLE_TAP_TIMEOUT) {
                    timeEvent = 0;
                }
            }
            else if (action == MotionEvent.ACTION_POINTER_UP) {
                // When the main finger lifts, the next pointer index, wrapping around, becomes
                // main. With two pointers and index 1 lifted, (1 + 1) % 2 = 0 takes over.
                int changeIdx = event.getActionIndex();
                if (event.findPointerIndex(mainFingerId) == changeIdx)
                    onFingerDown(event, (changeIdx + 1) % pointerCount, false);
            }
            else if (action == MotionEvent.ACTION_CANCEL) {
                onMainFingerReset();
            }
            else if (action == MotionEvent.ACTION_MOVE) {
                onMainFingerMove(event);
            }

            // Each handled event restarts the screen-on timer; events that arrive while touch is
            // disabled do not.
            screenOnKeeper.Reset();
        }

        // The event is consumed even while touch is disabled.
        return true;
    }

    /**
     * Setting the current value again does nothing, while disabling cancels any touch the engine
     * is tracking.
     */
    public void setDisableTouch(boolean disableTouch) {
        if (mDisableTouch != disableTouch) {
            mDisableTouch = disableTouch;
            if (mDisableTouch) {
                Log.d(TAG, "Touch input disabled");
                onFingerResetTouch();
            } else {
                Log.d(TAG, "Touch input enabled");
            }
        }
    }

    public static void setPreserveGlContextOnPause(boolean preserveGlContext) {
        mPreserveGlContext = preserveGlContext;
    }

    public void setDropGlContextOnPause() {
        mDropGlContextNext = true;
    }

    /**
     * Keeps the screen on for game_screen_off_timeout after the last input, counting the system's
     * own timeout. With a 30 s system timeout, the flag is dropped after 30 s and the system
     * timeout takes the total to 60 s. When the system timeout is 60 s or more, Reset does
     * nothing.
     */
    private class ScreenOnKeeper {
        private int game_screen_off_timeout = 1 * 60 * 1000; // 1 min

        private int system_screen_off_timeout = 0;

        /**
         * Built with no looper, so it runs the runnable on the looper of the thread that
         * constructs the view.
         */
        private Handler handler = new Handler();

        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(false);
            }
        };

        public ScreenOnKeeper(Context context) {
            try {
                // The setting is in milliseconds. When it is missing the value is 0, so the flag
                // is held for the full minute.
                system_screen_off_timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                system_screen_off_timeout = 0;
            }
        }

        public void Reset() {
            if (system_screen_off_timeout < game_screen_off_timeout) {
                setKeepScreenOn(true);
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, game_screen_off_timeout - system_screen_off_timeout);
            }
        }
    }
}
