/*
 * Covers the subscription side of the app. A non-premium user who taps the locked tips of a coming
 * race reaches the purchase screen, which lists two products with prices and an introductory offer
 * and reports an unpaid purchase as failed. A user granted the monthly subscription before launch
 * sees premium news, no ad banner or token counter, and unlocked tips and table columns.
 */
package com.bs.hairapp;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.bs.hairapp.host.Host;
import com.bs.hairapp.util.AppManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PremiumTest extends AppTest {

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void purchaseScreenListsProductsAndAnUnpaidPurchaseFails() throws Exception {
        MainActivity main = overview();
        pickDate(main.findViewById(R.id.layout_race_date), COMING);
        // On a coming race, the others-tips field is locked, and tapping it starts the purchase
        // activity, which Host.next returns.
        click(((RecyclerView) main.findViewById(R.id.race_list)).getChildAt(0).findViewById(R.id.item_others_tips));
        Activity purchase = Host.next(main);

        RecyclerView products = purchase.findViewById(R.id.product_list);
        assertEquals(2, products.getAdapter().getItemCount());
        View monthly = products.getChildAt(0);
        assertEquals("月費尊貴會員", rowText(monthly, R.id.item_title));
        assertEquals("HK$38.00/月", rowText(monthly, R.id.item_price));
        assertEquals("首1月優惠：每月 HK$8.00", rowText(monthly, R.id.item_introductory));
        assertEquals("HK$12.00/週", rowText(products.getChildAt(1), R.id.item_price));

        click(monthly.findViewById(R.id.subscribe));
        // The purchase is not paid for, so it fails with the code shown in brackets and the user
        // stays non-premium.
        assertEquals("購買失敗 (3)", ShadowToast.getTextOfLatestToast());
        assertFalse(AppManager.getInstance(main).isPremium());
        click(purchase.findViewById(R.id.purchase_close));
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void grantedSubscriptionShowsThePremiumState() throws Exception {
        // The grant is made before launch so that the subscription is found while the app starts.
        BillingClient.grantForTest("premium_monthly");
        JsonObject info = read("app-info.json");
        MainActivity main = launch();

        assertTrue(AppManager.getInstance(main).isPremium());
        assertEquals(info.getAsJsonObject("premiumnews").get("zhHk").getAsString(), text(main, R.id.text_news));
        assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.top_right_token).getVisibility());

        click(main.findViewById(R.id.button));
        pickDate(main.findViewById(R.id.layout_race_date), COMING);
        click(((RecyclerView) main.findViewById(R.id.race_list)).getChildAt(0));
        // Premium shows the actual tip order where a non-premium user sees the upgrade prompt.
        assertEquals("3>1>5>2", text(main, R.id.item_qtt_tips));
        // Only one detail row shows, against two without premium, where the first row holds the
        // locked win percent prompt.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.horse_table_detail)).getChildCount());
        TableRow horse1 = (TableRow) ((TableLayout) main.findViewById(R.id.horse_table)).getChildAt(0);
        // The first column shows the win percent for a coming race, unlocked by premium before any
        // results.
        assertEquals("30.0", ((TextView) horse1.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_earn_token).getVisibility());
    }
}
