/*
 * Checks that the home screen fills the greeting, news and disclaimer from app-info.json using the
 * zhHk texts, and that its button opens the races overview. It also checks that a premium user
 * gets empty greeting and news fields when those entries are missing.
 */
package com.bs.hairapp;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.bs.hairapp.fragment.racesoverview.RacesOverviewFragment;
import com.bs.hairapp.util.AppManager;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    @Test
    public void showsAppInfoInTheLanguageAndOpensTheOverview() throws Exception {
        JsonObject info = read("app-info.json");
        MainActivity main = launch();

        assertEquals(info.getAsJsonObject("greeting").get("zhHk").getAsString(), text(main, R.id.text_greeting));
        assertEquals(info.getAsJsonObject("news").get("zhHk").getAsString(), text(main, R.id.text_news));
        assertEquals(info.getAsJsonObject("disclaimer").get("zhHk").getAsString(), text(main, R.id.text_disclaimer));

        click(main.findViewById(R.id.button));
        assertTrue(AppManager.getInstance(main).getCurrentFragment() instanceof RacesOverviewFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.racesoverview).getVisibility());
    }

    @Test
    public void appInfoWithoutGreetingOrPremiumNewsShowsThemEmpty() throws Exception {
        JsonObject info = read("app-info.json");
        info.remove("greeting");
        info.remove("premiumnews");
        write("app-info.json", info);
        // For a premium user the news field reads premiumnews, which was just removed, so the
        // empty news text shows that a missing key gives an empty field rather than the ordinary
        // news.
        BillingClient.grantForTest("premium_monthly");
        MainActivity main = launch();

        assertEquals("", text(main, R.id.text_greeting));
        assertEquals("", text(main, R.id.text_news));
        assertEquals(info.getAsJsonObject("disclaimer").get("zhHk").getAsString(), text(main, R.id.text_disclaimer));
    }
}
