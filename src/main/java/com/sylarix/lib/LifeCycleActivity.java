/*
 * Callbacks are notified in registration order, and each lifecycle override calls super before
 * notifying them. Creation is handled apart from the others: the subclass must call
 * onActivityCreated itself, and the Bundle is kept so that later registrants can be sent the
 * created event again. No method removes a callback, so a registered one keeps receiving events
 * for the activity's whole life.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Activity that hands its lifecycle events to registered callbacks, after its own handling.
 */
public abstract class LifeCycleActivity extends FragmentActivity {

	public interface ILifecycleCallbacks {
		void onActivityCreated(Activity activity, Bundle savedInstanceState);

		void onActivityStarted(Activity activity);

		void onActivityResumed(Activity activity);

		void onActivityPaused(Activity activity);

		void onActivityStopped(Activity activity);

		void onActivitySaveInstanceState(Activity activity, Bundle outState);

		void onActivityDestroyed(Activity activity);

		void onLowMemory();

		void onNewIntent(Intent intent);
	}

	/**
	 * Duplicates are kept, so an object added twice is notified twice for every event.
	 */
	private final ArrayList<ILifecycleCallbacks> mCallbacks = new ArrayList<ILifecycleCallbacks>();

	/**
	 * Set only by onActivityCreated and never reset, even after onDestroy.
	 */
	private boolean mCreated = false;
	/**
	 * The Bundle given to onActivityCreated, passed again to callbacks registered later; it may be
	 * null.
	 */
	private Bundle mSavedInstanceState;

	/**
	 * A callback registered after onActivityCreated(Bundle) has run gets onActivityCreated at once.
	 */
	public void addLifecycleCallbacks(ILifecycleCallbacks callbacks) {
		mCallbacks.add(callbacks);
		if (mCreated)
			callbacks.onActivityCreated(this, mSavedInstanceState);
	}

	/**
	 * Called by the subclass once its onCreate has finished.
	 */
	protected void onActivityCreated(Bundle savedInstanceState) {
		mCreated = true;
		mSavedInstanceState = savedInstanceState;
		// Registering a callback from inside any notification changes this list during the
		// for-each loop, and ArrayList then throws ConcurrentModificationException.
		for (ILifecycleCallbacks callbacks : mCallbacks)
			callbacks.onActivityCreated(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (ILifecycleCallbacks callbacks : mCallbacks)
			callbacks.onActivityStarted(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (ILifecycleCallbacks callbacks : mCallbacks)
			callbacks.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (ILifecycleCallbacks callbacks : mCallbacks)
			callbacks.onActivityPaused(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (ILifecycleCallbacks callbacks : mCallbacks)
			callbacks.onActivityStopped(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Callbacks get outState after super has written into it, so they can add their own
		// entries to the same Bundle.
		super.onSaveInstanceState(outState);
		for (ILifecycleCallbacks callbacks : mCallbacks)
			callbacks.onActivitySaveInstanceState(this, outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ILifecycleCallbacks callbacks : mCallbacks)
			callbacks.onActivityDestroyed(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for (ILifecycleCallbacks callbacks : mCallbacks)
			callbacks.onLowMemory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (ILifecycleCallbacks callbacks : mCallbacks)
			callbacks.onNewIntent(intent);
	}
}
