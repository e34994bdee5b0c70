package com.sylarix.lib;

import com.sylarix.township.lib.Iap;
import com.sylarix.township.lib.Settings;

/**
 * Reports purchases to Swrve.
 */
public class SylarixSwrve {

	/**
	 * Tracks the purchase with the price and currency known for its sku; the order id is the
	 * transaction id. Swrve's call takes no store.
	 */
	public static void trackIap(String store, SylarixBilling.PurchaseDetails purchase) {
		final Iap.CurrencyPrice price = Settings.iap.getCurrencyPrice(purchase.getSku());
		SwrveSDKWrapper.iapTrack(purchase.getSku(), price.getPrice(), price.getCurrencyCode(), null, purchase.getOrderId(), null);
	}
}
