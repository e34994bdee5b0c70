package com.sylarix.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * An ad network adapter that SylarixVideoAd drives. The network is registered under name().
 */
public interface ISylarixAd {
	String name();

	boolean initialized();

	boolean hasVideo(String adType);

	void requestVideo(String adType);

	void display(String adType);

	/**
	 * Returns true when the network consumed the back key.
	 */
	boolean onBackPressed();

	/**
	 * Returns true when the network claimed the result.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	void setListener(ISylarixAdListener listener);

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);
}
