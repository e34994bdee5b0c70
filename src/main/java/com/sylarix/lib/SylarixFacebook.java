/*
 * Static facade over one IFacebook implementation that native code calls into. Every forwarding
 * method does nothing while no implementation is set, and the query methods then return false or
 * an empty string. queueImage does not use the implementation; it builds a picture URL and hands
 * it to Util.downloadFriendImage. The native declarations let Java code report results, such as
 * login status, friends and likes responses, back to native code. init stores the implementation
 * before calling nativeInitFB, so it is in place when native setup runs.
 */
package com.sylarix.lib;

import com.sylarix.township.lib.Util;

import java.net.MalformedURLException;
import java.net.URL;

public class SylarixFacebook {
	private static IFacebook impl;

	public static void init(final IFacebook listener) {
		impl = listener;
		// Runs after impl is assigned, so the forwarding methods already reach the implementation
		// when native setup runs.
		nativeInitFB();
	}

    public static void logEvent(
        final String event
        )
	{
        if (impl != null) {
            impl.logEvent(event);
        }
	}

	public static void logEvent(
        final String event,
        final String variable,
        final int value
        )
	{
        if (impl != null) {
            // Arguments are passed by position; the interface names these parameters variable,
            // value and iValue.
            impl.logEvent(event, variable, value);
        }
	}

	public static void postOnWall(
        final String link_url,
        final String name,
        final String caption,
        final String description
        )
	{
        if (impl != null) {
            // The interface declares caption before name, so the second and third arguments are
            // swapped to match it.
            impl.postOnWall(link_url, caption, name, description);
        }
	}

	public static void queueImage (
        final String uid,
        final String pictureUrlString
        )
	{
			try {
				// With an empty pictureUrlString, the Graph API picture address for uid at normal
				// size is used instead; pictureUrlString must not be null, since isEmpty is called
				// on it.
				String defaultImageUrlString = "https://graph.facebook.com/" + uid + "/picture?type=normal";
				URL imageURL = new URL(pictureUrlString.isEmpty() ? defaultImageUrlString : pictureUrlString);
				Util.downloadFriendImage(uid, imageURL);
			} catch (MalformedURLException e) {
				Log.e("SylarixFacebook", e.toString());
			}
	}

	public static void requestFriends(
        final int requestId
        )
	{
        if (impl != null) {
            impl.requestFriends(requestId);
        }
	}

	public static void login() {
        if (impl != null) {
            impl.login();
        }
	}

	public static void logout() {
        if (impl != null) {
            impl.logout();
        }
	}

	public static void getPublishPermission() {
        if (impl != null) {
            impl.getPublishPermission();
        }
	}

	public static void deletePendingEvent(final String event) {
        if (impl != null) {
            impl.deletePendingEvent(event);
        }
	}

	public static boolean loggedIn() {
        // False when no implementation is set; the other boolean queries behave the same way.
        return impl != null
            ? impl.loggedIn()
            : false
            ;
	}

	public static String getToken() {
        // Returns an empty string rather than null while no implementation is set, as getUserId
        // and getUsername do.
        return impl != null
            ? impl.getToken()
            : ""
            ;
	}

	public static String getUserId() {
        return impl != null
            ? impl.getUserId()
            : ""
            ;
	}

	public static String getUsername() {
        return impl != null
            ? impl.getUsername()
            : ""
            ;
	}

	public static boolean hasPublishPermissions() {
        return impl != null
            ? impl.hasPublishPermissions()
            : false
            ;
	}

	public static void addCityLikesRequest(
        final int cityId,
        final int page,
        final String token
        )
	{
        if (impl != null) {
            // Passed by position: the interface calls the second parameter listenerID, while here
            // it is page.
            impl.addCityLikesRequest(cityId, page, token);
        }
	}

	public static void addMyLikedCitiesRequest(
        final int cityId,
        final int page,
        final String token
        )
	{
        if (impl != null) {
            // Same positional mapping as addCityLikesRequest: page arrives in the interface's
            // listenerID slot.
            impl.addMyLikedCitiesRequest(cityId, page, token);
        }
	}

	public static void addLikesOpenGraphIdRequest(
        final int listenerId,
        final String openGraphId,
        final String token
        )
	{
        if (impl != null) {
            impl.addLikesOpenGraphIdRequest(listenerId, openGraphId, token);
        }
	}

	public static void executeLikesBatchRequest() {
        if (impl != null) {
            // Forwards only; like the add...Request methods, it does nothing while no
            // implementation is set.
            impl.executeLikesBatchRequest();
        }
	}

	public static void getAllLikes() {
        if (impl != null) {
            impl.getAllLikes();
        }
	}

	public static native void nativeRequestCityLikesCallback(
        final int cityId,
        final int page,
        final boolean success,
        final String response
        );

	public static native void nativeRequestMyLikedCitiesCallback(
        final int cityId,
        final int page,
        final boolean success,
        final String response
        );

	public static native void nativeRequestLikesOpenGraphIdCallback(
        final int listenerId,
            boolean success
        );

	public static native void nativeGetAllLikesCallback(
        final boolean success,
        final String response
        );

	public static native void nativeTrackPurchaseGoogle(final String itemSKU, final String itemPrice);

	public static native void nativeInvitedFbFriends();
	

	public static void postToOpenGraph(
        final String act,
        final String finalType,
        final String objectId
        )
	{
        if (impl != null) {
            // The three strings reach the implementation in the same order.
            impl.postToOpenGraph(act, finalType, objectId);
        }
	}
	
	public static void request(
        final String dialog,
        final String to,
        final String message
        )
	{
        if (impl != null) {
            impl.request(dialog, to, message);
        }
	}
	
	public static boolean opening() {
        // Reports false when no implementation is set, and resetOpening then does nothing.
        return impl != null
            ? impl.opening()
            : false
            ;
	}
	
	public static void resetOpening() {
        if (impl != null) {
            impl.resetOpening();
        }
	}
		
	public static boolean canReadFriends() {
        return impl != null
            ? impl.canReadFriends()
            : false
            ;
	}

	public static void logIAP(
        final SylarixBilling.PurchaseDetails purchase
    ) {
		if (impl != null) {
			// The PurchaseDetails is passed on as given, with whatever receipt and store were set
			// on it.
			impl.logIAP(purchase);
		}
	}

	public static void fbLogEventLogin() {
        if (impl != null) {
            impl.fbLogEventLogin();
        }
	}

	public static void logEventAchievedLevel(final int level) {
        if (impl != null) {
            impl.logEventAchievedLevel(level);
        }
	}

	public static void logEventAchievement(final String description) {
        if (impl != null) {
            impl.logEventAchievement(description);
        }
	}

	public static void logEventInitiatedCheckout() {
        if (impl != null) {
            impl.logEventInitiatedCheckout();
        }
	}

	public static native void nativeStatusCallback(
        boolean loggedIn
        );

	public static native void nativeRequestUserCallback(
        boolean success
        );

	public static native void nativeRequestFriendsCallback(
		boolean success,
		boolean canReadFriends,
		boolean canReadMyInfo,
		String friendsResponse
	);
	
	/**
	 * Called from init each time an implementation is set.
	 */
	public static native void nativeInitFB();

    public interface IFacebook {
		void logEvent(final String event);
		void logEvent(final String variable, final String value, final int iValue);
		void logIAP(final SylarixBilling.PurchaseDetails purchase);

		void fbLogEventLogin();
		void logEventAchievedLevel(final int level);
		void logEventAchievement(final String description);
		void logEventInitiatedCheckout();

		void postOnWall(final String url, final String caption, final String name, final String desc);
		void request(final String dialog, final String to, final String message);

		void requestFriends(final int requestId);

		void login();
	    void logout();
		void getPublishPermission();
		void deletePendingEvent(final String event);

		boolean loggedIn();
	    String getToken();
	    String getUserId();
	    String getUsername();

	    boolean hasPublishPermissions();

		void resetOpening();

		boolean opening();
		void postToOpenGraph(final String act, final String finalType, final String objectId);

		boolean canReadFriends();

		void addCityLikesRequest(final int cityID, final int listenerID, final String token);
		void addMyLikedCitiesRequest(final int cityID, final int listenerID, final String token);
		void addLikesOpenGraphIdRequest(final int listenerID, final String openGraphId, final String token);
		void executeLikesBatchRequest();
		void getAllLikes();
	}
}
