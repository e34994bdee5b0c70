/*
 * Builds the game screen: one FrameLayout holding a zero-height DummyEdit with a
 * SylarixGLSurfaceView on top, and forwards Android lifecycle events to native code through
 * Sylarix. Resuming needs both interactive mode and window focus. onResume resumes at once only
 * when focus is already held; otherwise it sets a flag that onWindowFocusChanged acts on later.
 * onPause queues the native session end and pause on the GL thread, pauses the view, then waits on
 * that task. An orientation listener, enabled only while resumed, switches between the two
 * landscape orientations and reports display rotation changes to native code.
 */
package com.sylarix.lib;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sylarix.township.lib.Dialogs;

abstract public class SylarixActivity extends LifeCycleActivity {

	/**
	 * Created in onCreate; resume, onPause and onKeyDown use it without a null check, so they rely
	 * on onCreate having run.
	 */
	private SylarixGLSurfaceView mGLView;

	private FrameLayout framelayout = null;

	private static final String TAG = "SylarixActivity";
	private DummyEdit mEdit;

	OrientationEventListener mOrientationListener;

	/**
	 * Holds the last value passed to onWindowFocusChanged; resumeOnFocus marks a resume that was
	 * put off until focus arrives.
	 */
	private boolean mHasFocus = false;
	private boolean resumeOnFocus = false;

	/**
	 * isVisible is set in onResume only in interactive mode and cleared in onPause; isActive spans
	 * onStart to onStop.
	 */
	public boolean isVisible = false;
	public boolean isActive = false;

	public void enableInputFilters(final boolean enable) {
		if (mEdit != null) {
			mEdit.enableFilters(enable);
		} else {
			Log.d(TAG, "enableInputFilters skipped: editor not ready");
		}
	}

	public DummyEdit getEdit() {
		return mEdit;
	}

	public SylarixGLSurfaceView getGLView()
	{
		return mGLView;
	}

	/**
	 * Queues nativeResume on the GL thread, then resumes the GL view, then sets the editor's input
	 * type to its current value again.
	 */
	private void resume() {
		Sylarix.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Sylarix.nativeResume();
			}
		});

		mGLView.onResume();
		mEdit.setInputType(mEdit.getInputType());
	}

	public FrameLayout GetParentFramelayout()
	{
		return framelayout;
	}

	public void Init()
	{
		// Window features must be requested before setContentView, so Init only takes effect if
		// called before onCreate sets the content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		}
	}

	public boolean isActive() {
		return isActive;
	}

	public void requestRender() {
		// In continuous mode frames are drawn anyway, so an explicit request is only passed on in
		// when-dirty mode.
		boolean requestMode = mGLView != null && mGLView.getRenderMode() == SylarixGLSurfaceView.RENDERMODE_WHEN_DIRTY;
		if (!requestMode) {
			return;
		}

		mGLView.requestRender();
	}

	public void setRenderOnRequest(boolean enable) {
		if (mGLView == null)
			return;

		int requestMode = enable ?
				SylarixGLSurfaceView.RENDERMODE_WHEN_DIRTY :
				SylarixGLSurfaceView.RENDERMODE_CONTINUOUSLY;

		// The mode is only set, and logged, when it differs from the current one.
		if (mGLView.getRenderMode() != requestMode) {

			Log.d(TAG, "Settings rendering " + (enable?"request-based mode":"normal mode"));
			mGLView.setRenderMode(requestMode);
		}
	}

	public boolean isRenderOnRequest() {
		return mGLView != null && mGLView.getRenderMode() == SylarixGLSurfaceView.RENDERMODE_WHEN_DIRTY;
	}

	@Override
	public void onBackPressed() {
		// The press goes first to the video ad, then to the web fragment, and reaches the default
		// handling only if neither consumes it; an IllegalStateException from that handling is
		// swallowed.
		if (!SylarixVideoAd.onBackPressed()) {
			if (!WebFragment.onBackPressed()) {
				try {
					super.onBackPressed();
				} catch (IllegalStateException ignored) {
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

		final ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Create parent framelayout
		framelayout = new FrameLayout(this);
		framelayout.setLayoutParams(pl);

	    // Create edit
		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// A height of zero keeps the editor in the hierarchy without taking screen space.
		lp.height = 0;
	    mEdit = new DummyEdit(this);
		mEdit.setLayoutParams(lp);
		framelayout.addView(mEdit);

	    // Create GLView
		mGLView = new SylarixGLSurfaceView(this);
		// Added after the editor, so FrameLayout draws the GL view on top of it.
		framelayout.addView(mGLView);

		InputBlockingManager.reset(mGLView);
		Sylarix.showSplash();
		
		setContentView(framelayout);

		mOrientationListener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL) {

			// Starts at -1, which no real rotation equals, so the first callback always notifies
			// native code.
			private int prevSurfaceRotation = -1;
			@Override
			public void onOrientationChanged(int orientation) {
				final int screenSurfaceRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

				if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {	//Check device auto-rotate settings

					if (orientation != ORIENTATION_UNKNOWN) {
						// Example: display at ROTATION_0 with a sensor angle of 180 gives
						// rotatedLeft (120 < 180 < 240), so reverse landscape is requested;
						// ROTATION_270 with 250 gives rotatedRight and plain landscape.
						boolean rotatedRight = (screenSurfaceRotation == Surface.ROTATION_270 && orientation < 330 && orientation > 210 ||
								screenSurfaceRotation == Surface.ROTATION_180 && (orientation > 300 || orientation < 60));
						boolean rotatedLeft = (screenSurfaceRotation == Surface.ROTATION_90 && (orientation > 30 && orientation < 150) ||
								screenSurfaceRotation == Surface.ROTATION_0 && (orientation > 120 && orientation < 240));
						if (rotatedRight) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else if (rotatedLeft) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						}
					}
				}

				// Notify the native side whenever the display rotation changes
				if (prevSurfaceRotation != screenSurfaceRotation) {
					// This check runs whether or not auto-rotate is on, so native code hears of
					// every display rotation change once.
					prevSurfaceRotation = screenSurfaceRotation;
					Sylarix.runOnRender(new Runnable() {
						@Override
						public void run() {
							Sylarix.nativeRotationChange();
						}
					});
				}
			}
		};

		// Called last, so the views and the orientation listener already exist when the hook runs.
		onActivityCreated(savedInstance);
	}

	@Override
	public void onPause() {
		Dialogs.assertDialogOnPause();
		super.onPause();

		ControlledRunnable sessionStopper = new ControlledRunnable() {
			@Override
			public void controlledRun() {
				Sylarix.nativeEndSession();
				Sylarix.nativePause();
			}
		};
		
		// Order: the native end-session and pause are queued, the GL view is paused, and only then
		// does the UI thread wait on sessionStopper.
		Sylarix.runOnGLThread(sessionStopper);
		mGLView.onPause();
		sessionStopper.waitFinish();

		mOrientationListener.disable();
		isVisible = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Sylarix.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    @Override
	public void onResume() {
		super.onResume();

		// The early return leaves isVisible false and the orientation listener disabled.
		if (!Sylarix.isInteractive()) {
			Log.d(TAG, "Skipping onResume event in non-interactive mode");
			return;
		}

		if (mHasFocus) {
			Log.d(TAG, "Processing onResume event in interactive mode");
			resume();
		} else {
			// onWindowFocusChanged performs this resume once focus is gained.
			resumeOnFocus = true;
		}

		isVisible = true;

		if(mOrientationListener.canDetectOrientation())
			mOrientationListener.enable();
	}

	@Override
	public void onStart() {
		super.onStart();
		isActive = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mHasFocus = hasFocus;
		// If the app is not interactive when focus arrives, resumeOnFocus stays set, so a later
		// focus gain tries again.
		if (resumeOnFocus && hasFocus) {
			if (Sylarix.isInteractive()) {
				Log.d(TAG, "Resuming app on focus change");
				resume();
				resumeOnFocus = false;
			} else {
				Log.d(TAG, "Skipping app resume on focus change in non-interactive mode");
			}
		}
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory event");
		super.onLowMemory();

		Sylarix.runOnRender(new Runnable() {
			@Override
			public void run() {
				Sylarix.nativeOnLowMemory();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The GL view sees every key first; its result is ignored, and the default handling
		// decides the return value.
		mGLView.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
}
