/*
 * Stand-in for the Google Mobile Ads SDK, whose API as the app calls it is not served here: only the
 * members that the app calls. The banner loads nothing; see RewardedAd for the rewarded ad.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
