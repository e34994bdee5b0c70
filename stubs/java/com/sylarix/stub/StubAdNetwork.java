// Stand-in for an outside video ad network (an ISylarixAd adapter; the ad SDKs can't be had here): a
// requested video is at once available, and showing it completes at once as watched and rewarded.
package com.sylarix.stub;

import android.app.Activity;
import android.content.Intent;

import com.sylarix.lib.ISylarixAd;
import com.sylarix.lib.ISylarixAdListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StubAdNetwork implements ISylarixAd {
	private volatile ISylarixAdListener mListener;
	private volatile boolean mInitialized = false;
	/** Ad types with a requested video not yet shown. */
	private final Set<String> mVideos = Collections.synchronizedSet(new HashSet<String>());

	public String name() {
		return "StubAds";
	}

	public boolean initialized() {
		return mInitialized;
	}

	public boolean hasVideo(String adType) {
		return mVideos.contains(adType);
	}

	public void requestVideo(String adType) {
		mVideos.add(adType);
	}

	/**
	 * A requested video is used up: watch, reward, finish. Without one: finish, then failed, as
	 * SylarixVideoAd reports its own failures.
	 */
	public void display(String adType) {
		ISylarixAdListener listener = mListener;
		if (listener == null) {
			return;
		}
		if (mVideos.remove(adType)) {
			listener.onVideoAdWatch(name());
			listener.onVideoAdReward(name());
			listener.onVideoAdFinishPlay(name());
		} else {
			listener.onVideoAdFinishPlay(name());
			listener.onVideoAdFailed(name());
		}
	}

	/** display completes at once, so no video is ever showing to take the key. */
	public boolean onBackPressed() {
		return false;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void setListener(ISylarixAdListener listener) {
		mListener = listener;
	}

	/** SylarixVideoAd initializes a network by calling onCreate. */
	public void onCreate(Activity activity) {
		mInitialized = true;
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
		mInitialized = false;
		mVideos.clear();
	}
}
