/*
 * Stand-in for the Google Mobile Ads SDK, whose API as the app calls it is not served here: only the
 * members that the app calls. The banner loads nothing; see RewardedAd for the rewarded ad.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
