/*
 * Two premium states, NONE or PREMIUM.
 */
package com.bs.hairapp.constant;

public enum PremiumType {
    NONE,
    PREMIUM
}
