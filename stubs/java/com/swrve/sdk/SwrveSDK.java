// Stand-in for the Swrve SDK's static entry class (outside code that can't be had here): records the
// purchases it is given. Nothing here starts an SDK instance, so instance stays null unless a subclass
// sets it.
package com.swrve.sdk;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SwrveSDK {
	/** The running SDK; a subclass (the wrappers, or a test) may set it. */
	protected static SwrveSDK instance;

	/** Every purchase given to iap, in order; tests read it. */
	public static final List<Purchase> purchases = new CopyOnWriteArrayList<Purchase>();

	public static class Purchase {
		public final int quantity;
		public final String productId;
		public final double price;
		public final String currency;
		public final SwrveIAPRewards rewards;

		Purchase(int quantity, String productId, double price, String currency, SwrveIAPRewards rewards) {
			this.quantity = quantity;
			this.productId = productId;
			this.price = price;
			this.currency = currency;
			this.rewards = rewards;
		}
	}

	public static void iap(int quantity, String productId, double price, String currency, SwrveIAPRewards rewards) {
		purchases.add(new Purchase(quantity, productId, price, currency, rewards));
	}

	/** No user until one is known. */
	public String getUserId() {
		return null;
	}

	public void onDestroy(Activity activity) {
	}
}
