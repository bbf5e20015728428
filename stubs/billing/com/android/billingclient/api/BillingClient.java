/*
 * Stand-in for the Google Play Billing library (3.x API), which is not served here: only the
 * members that the app calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects at once and lists the subscriptions asked for from a small catalog. It holds no
 * purchases and a purchase flow answers BILLING_UNAVAILABLE, unless a test's own call to
 * grantForTest has granted that product.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
    }

    /** Products granted by a test's own call; empty otherwise. */
    private static final List<String> granted = new ArrayList<>();

    private static final SkuDetails[] CATALOG = {
            new SkuDetails("premium_monthly", SkuType.SUBS, "Premium (monthly)", "HK$38.00", "P1M", "HK$8.00", "P1M", 1),
            new SkuDetails("weekly_subscription", SkuType.SUBS, "Premium (weekly)", "HK$12.00", "P1W", "HK$1.00", "P1W", 1),
    };

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void grantForTest(String sku) {
        granted.add(sku);
    }

    public static void resetForTest() {
        granted.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Calls back with OK before returning, unlike the library, which connects to the Play service
     * and reports setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Answers at once from the fixed CATALOG instead of querying Play.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : CATALOG) {
            if (details.getType().equals(params.getType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : granted) {
            purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /**
     * Calls the listener before returning, and pays only for granted products; the library shows
     * Play's purchase screen and reports after the user acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        boolean paid = granted.contains(sku);
        BillingResult result = paid
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no billing service");
        listener.onPurchasesUpdated(result, paid ? Collections.singletonList(new Purchase(sku)) : null);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
