/*
 * Stand-in for the Google Mobile Ads SDK, whose API as the app calls it is not served here: only the
 * members that the app calls. The banner loads nothing; see RewardedAd for the rewarded ad.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Has no fill (ERROR_CODE_NO_FILL) unless a test's own call to provideForTest gives it one; then it
 * loads, and show() grants that reward once and closes.
 */
public class RewardedAd {
    private static RewardItem fill;

    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public static void provideForTest(RewardItem reward) {
        fill = reward;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = fill != null;
        if (loaded) {
            callback.onRewardedAdLoaded();
        } else {
            callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.onUserEarnedReward(fill);
        callback.onRewardedAdClosed();
    }
}
