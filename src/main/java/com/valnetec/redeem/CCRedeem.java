/*
 * Static front that passes init arguments and each redeem request unchanged to
 * CCRedeemInstance.getInstance(); the outcome comes back through the Callback's success or failure
 * method.
 */
package com.valnetec.redeem;

import android.content.Context;

/**
 * Redeem-code client: hands on to CCRedeemInstance.
 */
public class CCRedeem {

	public interface Callback {
		void redeemSuccess(String result);

		void redeemFailed(int errcode, String errMsg);
	}

	public static void init(Context ctx, String appId, String channel, String secret, String uid) {
		CCRedeemInstance.getInstance().init(ctx, appId, channel, secret, uid);
	}

	public static void redeemWithCode(String code, Callback cb) {
		CCRedeemInstance.getInstance().redeemWithCode(code, cb);
	}
}
