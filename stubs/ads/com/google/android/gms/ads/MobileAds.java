/*
 * Stand-in for the Google Mobile Ads SDK, whose API as the app calls it is not served here: only the
 * members that the app calls. The banner loads nothing; see RewardedAd for the rewarded ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
