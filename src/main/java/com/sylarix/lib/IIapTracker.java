package com.sylarix.lib;

/**
 * Purchase tracking, inherited by IEventTracker.
 */
public interface IIapTracker {
    /**
     * Receive IAP data
     *
     * @param details purchase details
     */
    void trackIap(final SylarixBilling.PurchaseDetails details);

    /**
     * Overload that passes the currency code and amount as strings alongside the purchase details.
     */
    void trackIap(final SylarixBilling.PurchaseDetails details, String currencyCode, String amount);

    void trackIapSum(int coins);

}
