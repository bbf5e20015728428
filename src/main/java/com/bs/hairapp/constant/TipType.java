/*
 * Tip kinds; PopupDialog picks a title and a token cost for each one.
 */
package com.bs.hairapp.constant;

public enum TipType {
    WIN,
    QQP,
    TRC,
    QTT
}
