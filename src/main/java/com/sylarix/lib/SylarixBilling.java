/*
 * Static bridge between native code and a store implementation: init stores one IBilling, and the
 * three request methods forward to it or do nothing while none is set. Results go back to native
 * code through the two native methods, as an ItemDetails array or a PurchaseDetails.
 */
package com.sylarix.lib;

import java.io.Serializable;

public class SylarixBilling {
	private static IBilling impl;
	
	public static void init(
		IBilling listener
	) {
		// A later call replaces the stored implementation; passing null turns every request back
		// into a no-op.
		impl = listener;
	}
	
	public static void consumePurchase(final String orderId) {
		if (impl != null) {
			impl.consumePurchase(orderId);
		}
	}

	public static void requestData() {
		if (impl != null) {
			impl.requestData();
		}
	}

	public static void requestPurchase(final String sku, final String randomSha256Hash) {
		if (impl != null) {
			impl.requestPurchase(sku, randomSha256Hash);
		}
	}

	public native static void nativeOnDataResponse(
		ItemDetails[] items
	);

	public native static boolean nativeOnPurchaseResponse(
		boolean success,
		PurchaseDetails purchase
	);

	public static interface IBilling {
		public void consumePurchase(final String orderId);

		public void requestData();

		public void requestPurchase(final String sku, final String randomSha256Hash);
	}
	
	public static class ItemDetails {
		private String mSku;
		private String mPrice;
		
		public ItemDetails(
			String sku,
			String price
		) {
			mSku = sku;
			mPrice = price;
		}
		
		public String getPrice() {
			return mPrice;
		}
		
		public String getSku() {
			return mSku;
		}
		
	}

	/**
	 * Sku, payload and order id are fixed at construction; receipt and store are set afterwards
	 * through addReceipt and addStore, which return this so calls chain, e.g. new
	 * PurchaseDetails(sku, payload, id).addReceipt(r).addStore(s).
	 */
	public static class PurchaseDetails implements Serializable {
		private String mOrderId;
		private String mPayload;
		private String mSku;
		private String mStore;
		private String mReceipt;

		public PurchaseDetails(
			String sku,
			String payload,
			String orderId
		) {
			mSku = sku;
			mPayload = payload;
			mOrderId = orderId;
		}

		public PurchaseDetails addReceipt(String inReceipt) {
			mReceipt = inReceipt;
			return this;
		}

		public PurchaseDetails addStore(String store) {
			mStore = store;
			return this;
		}

        public String getOrderId() {
			return mOrderId;
		}
		
		public String getPayload() {
			return mPayload;
		}

		public String getReceipt() {
			return mReceipt;
		}

		public String getSku() {
			return mSku;
		}
		public String getStore() {
			return mStore;
		}

	}
}
