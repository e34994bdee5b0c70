/*
 * Swrve wrapper whose push-related entry points only log or do nothing, and whose purchase
 * tracking forwards to the SDK's iap call.
 */
package com.sylarix.lib;

import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.config.SwrveConfig;

public class SwrveSDKWrapper extends SwrveSDKWrapperBase
{
	public static void onPushTokenRecieved(String token)
	{

	}

	public static void injectSenderId(SwrveConfig config, String senderId) {
		Log.d(TAG, "injectSenderId ignored for amazon build");
	}

	public static void setAutoPushRegistration(SwrveConfig config, boolean autoRegister) {
		Log.d(TAG, "setAutoPushRegistration ignored for amazon build");
	}

	
	/**
	 * Passes 1 as the first iap argument along with the product, price, currency and rewards; any
	 * Throwable from the SDK is logged rather than propagated to the caller.
	 */
	public static void iapTrack(String productId, double price, String currency, SwrveIAPRewards aRewards, String transactionId, String transactionId2)
	{
		try
		{
			iap(1, productId, price, currency, aRewards);
		}catch (Throwable aEx)
		{
			Log.e(TAG, "Can't track iap " + aEx.getMessage());
		}
	}
}
