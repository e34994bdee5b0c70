// Stand-in for the app store's billing service (outside code that can't be had here): sells nothing.
// Every purchase is answered as not paid; the item data are the skus and prices of Settings.iap.
package com.sylarix.stub;

import com.sylarix.lib.Log;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixBilling;
import com.sylarix.township.lib.Iap;
import com.sylarix.township.lib.Settings;

import java.util.List;
import java.util.Locale;

public class StubBilling implements SylarixBilling.IBilling {
	private static final String TAG = "StubBilling";

	public void consumePurchase(final String orderId) {
		Log.d(TAG, "consumePurchase " + orderId + ": nothing was bought");
	}

	/**
	 * One item per sku, priced as "<price> <currency>", e.g. "0.99 USD".
	 */
	public void requestData() {
		List<String> skus = Settings.iap.getAllSkus();
		final SylarixBilling.ItemDetails[] items = new SylarixBilling.ItemDetails[skus.size()];
		for (int i = 0; i < items.length; i++) {
			Iap.CurrencyPrice price = Settings.iap.getCurrencyPrice(skus.get(i));
			items[i] = new SylarixBilling.ItemDetails(skus.get(i),
					String.format(Locale.US, "%.2f %s", price.getPrice(), price.getCurrencyCode()));
		}
		Sylarix.runOnRender(new Runnable() {
			public void run() {
				SylarixBilling.nativeOnDataResponse(items);
			}
		});
	}

	/**
	 * Always unpaid: the engine gets a failed response with the sku and payload and no order id.
	 */
	public void requestPurchase(final String sku, final String randomSha256Hash) {
		final SylarixBilling.PurchaseDetails purchase = new SylarixBilling.PurchaseDetails(sku, randomSha256Hash, "");
		Sylarix.runOnRender(new Runnable() {
			public void run() {
				SylarixBilling.nativeOnPurchaseResponse(false, purchase);
			}
		});
	}
}
