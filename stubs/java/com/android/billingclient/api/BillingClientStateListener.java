// Stand-in for Play Billing 2.x/3.x (com.android.billingclient.api), not served at a fitting
// version (4.0+ drops Purchase.getSku): told when the billing connection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
