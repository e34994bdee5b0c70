/*
 * Static wrappers forward game events (SDK initialisation, registration, login, payment start and
 * payment success) to the TrackingIO SDK; the two payment methods first log the transaction ID and
 * price through CkLog.dd.
 */
package com.sylarix.township;

import android.content.Context;

import com.reyun.sdk.TrackingIO;

public class RYTracking {
	
	public static void initSDK(Context context, String gameKey, String channelId) {
		TrackingIO.initWithKeyAndChannelId(context, gameKey, channelId);
	}
	
	public static void onRegister(String accountId) {
		TrackingIO.setRegisterWithAccountID(accountId);
	}
	
	public static void onLoginSucc(String accountId) {
		TrackingIO.setLoginSuccessBusiness(accountId);

	}
	
	public static void onPaymentStart(String transactionId, float price) {
		CkLog.dd("TrackingIO onPaymentStart: " + transactionId + ", " + price);
		// The currency strings are fixed, so every payment is reported as "CNY"/"RMB" whatever the
		// caller's price means.
		TrackingIO.setPaymentStart(transactionId, "CNY", "RMB", price);
	}
	
	public static void onPaymentSucc(String transactionId, float price) {
		CkLog.dd("TrackingIO onPaymentSucc: " + transactionId + ", " + price);
		// Uses the same transactionId and fixed strings as onPaymentStart, pairing the start and
		// success records.
		TrackingIO.setPayment(transactionId, "CNY", "RMB", price);
	}
}
