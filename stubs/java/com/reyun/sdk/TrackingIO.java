// Stand-in for the Reyun TrackingIO analytics SDK (outside code that can't be had here): sends
// nothing; records each call with its arguments.
package com.reyun.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingIO {
	/** Each call as "method(arg, ...)", in order; tests read it. */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		calls.add("initWithKeyAndChannelId(" + appKey + ", " + channelId + ")");
	}

	public static void setRegisterWithAccountID(String accountId) {
		calls.add("setRegisterWithAccountID(" + accountId + ")");
	}

	public static void setLoginSuccessBusiness(String accountId) {
		calls.add("setLoginSuccessBusiness(" + accountId + ")");
	}

	public static void setPaymentStart(String transactionId, String currency, String currencyName, float amount) {
		calls.add("setPaymentStart(" + transactionId + ", " + currency + ", " + currencyName + ", " + amount + ")");
	}

	public static void setPayment(String transactionId, String currency, String currencyName, float amount) {
		calls.add("setPayment(" + transactionId + ", " + currency + ", " + currencyName + ", " + amount + ")");
	}
}
