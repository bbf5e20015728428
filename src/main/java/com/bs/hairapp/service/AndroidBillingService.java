/*
 * Wraps the Play Billing client to load the two subscription products, start a subscription
 * purchase and report whether the user holds an active subscription. Every public action goes
 * through runTaskByConnectedBillingClient, which runs it at once when the client is ready or else
 * after connecting. Product details fill subProductMap and subProductList when the asynchronous
 * query succeeds, and purchaseProduct can only launch a flow for a SKU already in that map.
 * Purchase results arrive in onPurchasesUpdated. That path and checkSubscriptionStatus both end in
 * handlePurchase, which acknowledges purchases and reports PREMIUM or NONE through a local
 * broadcast.
 */
package com.bs.hairapp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bs.hairapp.R;
import com.bs.hairapp.constant.PremiumType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the client's PurchasesUpdatedListener in the constructor, so
 * onPurchasesUpdated receives the outcome of every billing flow this class launches.
 */
public class AndroidBillingService implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    /**
     * Activity that launched the most recent billing flow; it is finished when a purchase
     * succeeds, and nothing resets it afterwards.
     */
    private Activity purchaseActivity;
    /**
     * Replaced by a new list on each successful product query, so a reference taken earlier from
     * getSubProductList does not see later updates.
     */
    private ArrayList<SkuDetails> subProductList = new ArrayList<SkuDetails>();

    public static final String PREMIUM_MONTH = "premium_monthly";
    public static final String PREMIUM_WEEKLY = "weekly_subscription";
    /**
     * SKUs requested in every product query; handlePurchase grants premium only for these two IDs,
     * matched ignoring case.
     */
    private final List<String> SUBS_PRODUCT_LIST = Arrays.asList(PREMIUM_MONTH, PREMIUM_WEEKLY);
    private Context ctx;
    /**
     * Keyed by SKU ID; entries are added or overwritten on each successful query and never
     * removed.
     */
    private Map<String, SkuDetails> subProductMap;

    /**
     * Connecting and the product query both start here but finish asynchronously, so a
     * purchaseProduct call made before the query answers finds no product and shows the NO_PRODUCT
     * toast.
     */
    public AndroidBillingService(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        ctx = context;
        subProductMap = new HashMap<String, SkuDetails>();
        //connect and get subscription product
        updateSubscriptionProduct(null);
    }


    /**
     * Always ends in a broadcast: purchases of type SUBS go to handlePurchase, and a failed
     * connection broadcasts NONE so listeners still get an answer.
     */
    public void checkSubscriptionStatus() {
        runTaskByConnectedBillingClient(
                new Runnable() {
                    @Override
                    public void run() {
                        // queryPurchases answers synchronously from the Play Store app's local
                        // cache rather than making a network call.
                        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        handlePurchase(result.getPurchasesList());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        sendIsPremiumBroadcaseMessage(PremiumType.NONE);
                    }
                }
        );
    }

    /**
     * Loads the subscription products; runs updatedTask once they are loaded.
     *
     * @param updatedTask task to run after loading, may be null
     */
    public void updateSubscriptionProduct(final Runnable updatedTask) {
        runTaskByConnectedBillingClient(getGetSubscriptionListTask(updatedTask), null);
    }

    /**
     * Only skuType SUBS is looked up, so any other type ends in the NO_PRODUCT toast; the purchase
     * result comes back later through onPurchasesUpdated.
     */
    public void purchaseProduct(final Activity activity, final String skuType, final String productId) {
        runTaskByConnectedBillingClient(new Runnable() {
            @Override
            public void run() {
                SkuDetails productToPurchase = null;
                if (BillingClient.SkuType.SUBS.equals(skuType)) {
                    productToPurchase = subProductMap.get(productId);
                }
                if (productToPurchase != null) {
                    purchaseActivity = activity;
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(productToPurchase)
                            .build();
                    billingClient.launchBillingFlow(activity, flowParams);
                } else {
                    // buy_fail is used as a format string, with the reason filled in; here the
                    // reason is the literal NO_PRODUCT.
                    Toast.makeText(ctx, String.format(ctx.getResources().getString(R.string.buy_fail), "NO_PRODUCT")
                            , Toast.LENGTH_LONG).show();
                }
            }
        }, null);
    }

    /**
     * updatedTask runs inside the listener callback and only on an OK response, so on any failure
     * it never runs and the product list stays as it was.
     */
    private Runnable getGetSubscriptionListTask(final Runnable updatedTask) {
        return new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(SUBS_PRODUCT_LIST)
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i("AndroidBillingService", "-----Product List----- | size:" + productList.size());
                            // A fresh list per response means the list holds only the last answer,
                            // while the map keeps every SKU seen so far.
                            subProductList = new ArrayList<SkuDetails>();
                            for (SkuDetails s : productList) {
                                Log.i("AndroidBillingService", "billing product: " + s.getTitle() + " " + s.getPrice() + " " + s.getSubscriptionPeriod());
                                subProductMap.put(s.getSku(), s);
                                subProductList.add(s);
                            }
                            if (updatedTask != null) {
                                updatedTask.run();
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Runs okTask synchronously when already connected; otherwise connects, then runs okTask, or
     * on failed setup runs failTask (if given) and shows a NOT_CONNECT_BILLING toast. After a
     * disconnect isReady is false, so the next call reconnects.
     */
    private void runTaskByConnectedBillingClient(final Runnable okTask, final Runnable failTask) {
        if (billingClient.isReady()) {
            okTask.run();
        } else {
            // connect Google Play, if not
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        Log.i("AndroidBillingService", "billingClient is Ready!");
                        okTask.run();
                    } else {
                        Log.e("AndroidBillingService", String.format("billingClient connect fail: %s - %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
                        if (failTask != null) {
                            failTask.run();
                        }
                        Toast.makeText(ctx, "NOT_CONNECT_BILLING", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.i("AndroidBillingService", "billingClient disconnected!");
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            if (purchaseActivity != null) {
                purchaseActivity.finish();
            }
            handlePurchase(list);
            Toast.makeText(ctx, ctx.getResources().getString(R.string.buy_success)
                    , Toast.LENGTH_LONG).show();
        } else {
            // Only negative codes such as SERVICE_DISCONNECTED and the listed error codes show
            // buy_fail; other codes such as USER_CANCELED re-check the status silently.
            if (billingResult.getResponseCode() < 0
                    || billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                    || billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                    || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                    || billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR
                    || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                // Handle any other error codes.
                Toast.makeText(ctx,
                        String.format(ctx.getResources().getString(R.string.buy_fail), String.valueOf(billingResult.getResponseCode()))
                        , Toast.LENGTH_LONG).show();
            }
            checkSubscriptionStatus();
        }
    }

    /**
     * An empty list broadcasts NONE. A non-empty list broadcasts PREMIUM once for each purchase
     * that matches one of the two SKUs and is in state PURCHASED; if none match, for example a
     * single PENDING purchase, no broadcast is sent at all.
     */
    private void handlePurchase(List<Purchase> purchases) {
        if (purchases.size() < 1){
            sendIsPremiumBroadcaseMessage(PremiumType.NONE);
        } else {
            for (Purchase p : purchases) {
                if (PREMIUM_MONTH.equalsIgnoreCase(p.getSku()) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Grant entitlement to the user.
                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    if (!p.isAcknowledged()) {
                        // Acknowledgement is asynchronous and its result is only logged; PREMIUM
                        // is broadcast below without waiting for it.
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(p.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.i("AndroidBillingService", "Purchase acknowledged.");
                                }
                            }
                        });
                    }
                    Log.i("AndroidBillingService", String.format("%s - Purchase time: %s, status: %s", p.getSku(), new Date(p.getPurchaseTime()), p.getPurchaseState()));
                    sendIsPremiumBroadcaseMessage(PremiumType.PREMIUM);
                }

                // Same handling as the monthly branch for the weekly SKU; a list holding both
                // active subscriptions broadcasts PREMIUM twice.
                if (PREMIUM_WEEKLY.equalsIgnoreCase(p.getSku()) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Grant entitlement to the user.
                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    if (!p.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(p.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.i("AndroidBillingService", "Purchase acknowledged.");
                                }
                            }
                        });
                    }
                    Log.i("AndroidBillingService", String.format("%s - Purchase time: %s, status: %s", p.getSku(), new Date(p.getPurchaseTime()), p.getPurchaseState()));
                    sendIsPremiumBroadcaseMessage(PremiumType.PREMIUM);
                }
            }
        }

    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app process; the status
     * travels as an extra keyed by PremiumType's fully qualified class name.
     */
    private void sendIsPremiumBroadcaseMessage(PremiumType status) {
        Intent localIntent = new Intent();
        localIntent.setAction("msg_app_check_premium_finish");
        localIntent.putExtra(PremiumType.class.getName(), status);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(localIntent);
    }

    /**
     * Returns the current list itself, which stays empty until the first product query succeeds.
     */
    public ArrayList<SkuDetails> getSubProductList() {
        return subProductList;
    }
}
