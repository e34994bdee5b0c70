// Stand-in for the social network's SDK (outside code that can't be had here): login signs in one fixed
// user at once and logout signs out, both reported through SylarixFacebook's native callbacks. There
// is no service behind it: the user has no friends, likes requests fail, and posts and events are only
// logged.
package com.sylarix.stub;

import com.sylarix.lib.Log;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixBilling;
import com.sylarix.lib.SylarixFacebook;

import java.util.ArrayList;
import java.util.List;

public class StubFacebook implements SylarixFacebook.IFacebook {
	private static final String TAG = "StubFacebook";
	private static final String USER_ID = "100000000000001";
	private static final String USER_NAME = "Stub User";
	private static final String TOKEN = "stub_token";

	private volatile boolean mLoggedIn = false;
	private volatile boolean mPublishAsked = false;
	/** Likes requests added and not yet executed; each answers its callback. */
	private final List<Runnable> mLikesBatch = new ArrayList<Runnable>();

	private static void toEngine(Runnable r) {
		Sylarix.runOnRender(r);
	}

	public void logEvent(final String event) {
		Log.d(TAG, "logEvent " + event);
	}

	public void logEvent(final String variable, final String value, final int iValue) {
		Log.d(TAG, "logEvent " + variable + " " + value + " " + iValue);
	}

	public void logIAP(final SylarixBilling.PurchaseDetails purchase) {
		Log.d(TAG, "logIAP " + purchase.getSku());
	}

	public void fbLogEventLogin() {
		Log.d(TAG, "fbLogEventLogin");
	}

	public void logEventAchievedLevel(final int level) {
		Log.d(TAG, "logEventAchievedLevel " + level);
	}

	public void logEventAchievement(final String description) {
		Log.d(TAG, "logEventAchievement " + description);
	}

	public void logEventInitiatedCheckout() {
		Log.d(TAG, "logEventInitiatedCheckout");
	}

	public void postOnWall(final String url, final String caption, final String name, final String desc) {
		Log.d(TAG, "postOnWall " + url);
	}

	public void request(final String dialog, final String to, final String message) {
		Log.d(TAG, "request " + dialog + " to " + to);
	}

	/**
	 * Signed in: success with an empty friends list (friends can't be read, the user's own info
	 * can). Signed out: failure.
	 */
	public void requestFriends(final int requestId) {
		final boolean ok = mLoggedIn;
		toEngine(new Runnable() {
			public void run() {
				SylarixFacebook.nativeRequestFriendsCallback(ok, false, ok, ok ? "[]" : "");
			}
		});
	}

	public void login() {
		mLoggedIn = true;
		toEngine(new Runnable() {
			public void run() {
				SylarixFacebook.nativeStatusCallback(true);
				SylarixFacebook.nativeRequestUserCallback(true);
			}
		});
	}

	public void logout() {
		mLoggedIn = false;
		mPublishAsked = false;
		toEngine(new Runnable() {
			public void run() {
				SylarixFacebook.nativeStatusCallback(false);
			}
		});
	}

	public void getPublishPermission() {
		mPublishAsked = true;
	}

	public void deletePendingEvent(final String event) {
		Log.d(TAG, "deletePendingEvent " + event);
	}

	public boolean loggedIn() {
		return mLoggedIn;
	}

	public String getToken() {
		return mLoggedIn ? TOKEN : "";
	}

	public String getUserId() {
		return mLoggedIn ? USER_ID : "";
	}

	public String getUsername() {
		return mLoggedIn ? USER_NAME : "";
	}

	/** Granted once asked for while signed in. */
	public boolean hasPublishPermissions() {
		return mLoggedIn && mPublishAsked;
	}

	public void resetOpening() {
	}

	/** Login completes at once, so no login is ever opening. */
	public boolean opening() {
		return false;
	}

	public void postToOpenGraph(final String act, final String finalType, final String objectId) {
		Log.d(TAG, "postToOpenGraph " + act + " " + finalType + " " + objectId);
	}

	public boolean canReadFriends() {
		return false;
	}

	public void addCityLikesRequest(final int cityID, final int listenerID, final String token) {
		addToBatch(new Runnable() {
			public void run() {
				SylarixFacebook.nativeRequestCityLikesCallback(cityID, listenerID, false, "");
			}
		});
	}

	public void addMyLikedCitiesRequest(final int cityID, final int listenerID, final String token) {
		addToBatch(new Runnable() {
			public void run() {
				SylarixFacebook.nativeRequestMyLikedCitiesCallback(cityID, listenerID, false, "");
			}
		});
	}

	public void addLikesOpenGraphIdRequest(final int listenerID, final String openGraphId, final String token) {
		addToBatch(new Runnable() {
			public void run() {
				SylarixFacebook.nativeRequestLikesOpenGraphIdCallback(listenerID, false);
			}
		});
	}

	private void addToBatch(Runnable r) {
		synchronized (mLikesBatch) {
			mLikesBatch.add(r);
		}
	}

	public void executeLikesBatchRequest() {
		synchronized (mLikesBatch) {
			for (Runnable r : mLikesBatch) {
				toEngine(r);
			}
			mLikesBatch.clear();
		}
	}

	public void getAllLikes() {
		toEngine(new Runnable() {
			public void run() {
				SylarixFacebook.nativeGetAllLikesCallback(false, "");
			}
		});
	}
}
