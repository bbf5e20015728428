/*
 * Stand-in for the Google Mobile Ads SDK, whose API as the app calls it is not served here: only the
 * members that the app calls. The banner loads nothing; see RewardedAd for the rewarded ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
