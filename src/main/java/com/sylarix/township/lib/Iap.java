/*
 * Gives a currency code and price for each in-app purchase SKU, using the stored store prices once
 * setCurrencyCode and setPrice have supplied them, and otherwise a fixed table of default USD
 * prices. The SKU list is built once from that table's keys, so its order is the HashMap's.
 */
package com.sylarix.township.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Работа с in app purchase.
 *
 */
public class Iap {
    public static class CurrencyPrice {
        private String mCurrencyCode;
        private double mPrice;

        public CurrencyPrice(String currencyCode, double price) {
            mCurrencyCode = currencyCode;
            mPrice = price;
        }

        public String getCurrencyCode() {
            return mCurrencyCode;
        }

        public double getPrice() {
            return mPrice;
        }
    }
    private static final String DEFAULT_CURRENCY_CODE = "USD";
    private static final Map<String, Double> DEFAULT_PRICES = new HashMap<String, Double>() {{
        put("tcoins1", 0.99);
        put("tcoins2", 2.99);
        put("tcoins3", 7.99);
        put("tcoins4", 14.99);
        put("tcoins5", 29.99);
        put("tcoins6", 79.99);

        put("tcash1", 1.99);
        put("tcash2", 4.99);
        put("tcash3", 9.99);
        put("tcash4", 19.99);
        put("tcash5", 39.99);
        put("tcash6", 99.99);

        put("tcash21", 2.99);
        put("tcash22", 1.99);

        put("tcash31", 5.99);
        put("tcash32", 3.99);
        put("tcash33", 1.99);

        put("tcash41", 15.99);
        put("tcash42", 13.99);

        put("tcash51", 31.99);
        put("tcash52", 27.99);

        put("tcash61", 79.99);
        put("tcash62", 69.99);

        put("tcash210", 0.99);
        put("tcash310", 0.99);

        put("tcash46", 11.99);
        put("tcash47", 7.99);
        put("tcash48", 3.99);

        put("tcash11", 0.99);
        put("tcash12", 0.99);

        put("tcash34", 7.99);
        put("tcash35", 6.99);
    }};

    /**
     * Built once from the keys of DEFAULT_PRICES, and the same list instance is returned on every
     * call.
     */
    private static final List<String> SKUS = new ArrayList<>(DEFAULT_PRICES.keySet());

    public List<String> getAllSkus() {
        return SKUS;
    }

    private Map<String, Double> mPrices = new HashMap<>();
    private String mCurrencyCode;

    public CurrencyPrice getCurrencyPrice(String sku) {
        // Falls back to the USD default when no currency code has been set, when it is empty, or
        // when the SKU has no stored price or a price of 0. Example: after setPrice("tcash1", 0.0)
        // the result is USD 1.99.
        if (mCurrencyCode == null || mCurrencyCode.isEmpty() || mPrices.get(sku) == null || mPrices.get(sku) == 0) {
            return new CurrencyPrice(DEFAULT_CURRENCY_CODE, DEFAULT_PRICES.get(sku));
        }

        // The stored currency code applies to every SKU, so it and the prices passed to setPrice
        // must come from the same store response.
        return new CurrencyPrice(mCurrencyCode, mPrices.get(sku));
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public void setPrice(String sku, Double price) {
        mPrices.put(sku, price);
    }
}
