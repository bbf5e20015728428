/*
 * Checks the token-earning button on a race detail screen, reached by opening the first race in
 * the overview. With no rewarded ad provided, the button is disabled and says there are no ads.
 * Once an ad is provided, clicking the button adds the ad's reward to the stored and shown token
 * count and swaps in a newly loaded ad.
 */
package com.bs.hairapp;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.constant.RewardAdStatus;
import com.bs.hairapp.util.AppManager;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EarnTokensTest extends AppTest {

    private TextView earnButton(MainActivity main) {
        // Opening the first race row brings up the detail screen, and the button is looked up in
        // the activity only after that.
        click(((RecyclerView) main.findViewById(R.id.race_list)).getChildAt(0));
        return main.findViewById(R.id.btn_earn_token);
    }

    @Test
    public void withoutAnAdTheButtonSaysSo() throws Exception {
        MainActivity main = overview();
        TextView earn = earnButton(main);
        assertEquals(main.getString(R.string.btn_no_ads), earn.getText().toString());
        assertFalse(earn.isEnabled());
    }

    @Test
    public void watchingTheAdAddsItsRewardAndLoadsTheNext() throws Exception {
        // The ad is provided before launch so that the ad loaded at start already offers a reward
        // of 4, the figure the assertions below expect.
        RewardedAd.provideForTest(new RewardItem(4, "token"));
        MainActivity main = overview();
        TextView earn = earnButton(main);
        assertEquals(main.getString(R.string.btn_earn_token), earn.getText().toString());
        assertTrue(earn.isEnabled());
        RewardedAd shown = main.getTipsRewardAd();

        click(earn);
        assertEquals(4, AppManager.getInstance(main).getToken());
        assertEquals("4", text(main, R.id.top_right_token_text));
        // The reference comparison shows that a new ad object replaced the watched one, rather
        // than the old one merely still being loaded.
        assertTrue(main.getTipsRewardAd() != shown && main.getTipsRewardAd().isLoaded());
        assertEquals(RewardAdStatus.LOADED, main.getAppViewModel().getTipsRewardStatus().getValue());
    }
}
