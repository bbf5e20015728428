/*
 * Stand-in for the Google Play Billing library (3.x API), which is not served here: only the
 * members that the app calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

/**
 * Values come straight from a package constructor, while the library's SkuDetails parses them from
 * a JSON string passed to its public constructor.
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String price;
    private final String subscriptionPeriod;
    private final String introductoryPrice;
    private final String introductoryPricePeriod;
    private final int introductoryPriceCycles;

    SkuDetails(String sku, String type, String title, String price, String subscriptionPeriod,
               String introductoryPrice, String introductoryPricePeriod, int introductoryPriceCycles) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
        this.subscriptionPeriod = subscriptionPeriod;
        this.introductoryPrice = introductoryPrice;
        this.introductoryPricePeriod = introductoryPricePeriod;
        this.introductoryPriceCycles = introductoryPriceCycles;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    public String getIntroductoryPricePeriod() {
        return introductoryPricePeriod;
    }

    public int getIntroductoryPriceCycles() {
        return introductoryPriceCycles;
    }
}
