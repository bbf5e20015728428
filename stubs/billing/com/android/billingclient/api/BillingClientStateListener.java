/*
 * Stand-in for the Google Play Billing library (3.x API), which is not served here: only the
 * members that the app calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
