// Stand-in for Play Billing 2.x/3.x (com.android.billingclient.api), not served at a fitting
// version (4.0+ drops Purchase.getSku).
// Tests only: nothing in the app sets this. With answerPaid true, a purchase flow ends with OK
// and one Purchase of the chosen SKU, whose token is "test-purchase-token-N" and order id
// "TEST.ORDER-N" (N counts the purchases of this run from 1).
package com.android.billingclient.api;

import java.util.concurrent.atomic.AtomicInteger;

public final class BillingTestHooks {

    /** Tests only: when true, launchBillingFlow reports a successful purchase. */
    public static volatile boolean answerPaid = false;

    private static final AtomicInteger purchases = new AtomicInteger();

    private BillingTestHooks() {}

    static Purchase newPurchase(String sku) {
        int n = purchases.incrementAndGet();
        return new Purchase("test-purchase-token-" + n, sku, "TEST.ORDER-" + n);
    }
}
