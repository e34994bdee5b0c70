package com.fentenix.sdk;

import android.app.Activity;
import android.content.Context;

public final class SdkCore {
	private static volatile Context	context	= null;

	private SdkCore() {
	}

	/**
	 * Keeps the application context; from then on the SDK counts as initialised.
	 */
	public static void init(Activity activity) {
		context = activity.getApplicationContext();
	}

	public static boolean isInitialized() {
		return context != null;
	}

	public static Context getContext() {
		return context;
	}
}
