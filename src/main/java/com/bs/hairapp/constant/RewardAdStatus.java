/*
 * Four states for a reward ad, from NOT_LOAD to LOADED, or NO_ADS.
 */
package com.bs.hairapp.constant;

public enum RewardAdStatus {
    NOT_LOAD,
    LOADING,
    LOADED,
    NO_ADS
}
