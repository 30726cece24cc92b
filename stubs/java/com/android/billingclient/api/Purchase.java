// Stand-in for Play Billing 2.x/3.x (com.android.billingclient.api), not served at a fitting
// version (4.0+ drops Purchase.getSku): a completed purchase.
package com.android.billingclient.api;

public final class Purchase {

    private final String purchaseToken;
    private final String sku;
    private final String orderId;

    Purchase(String purchaseToken, String sku, String orderId) {
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}
