/*
 * Holds four flags for which tip kinds a race shows. The no-argument constructor sets them all
 * false, and the boolean constructor sets all four to one value. RaceItem also fills it through
 * Gson, which matches JSON keys to these field names.
 */
package com.bs.hairapp.model;

public class RaceTipStatus {
    /**
     * The field names are the JSON keys Gson reads, so renaming a field breaks the mapping from
     * the server status.
     */
    private boolean isQqpTips;
    private boolean isTierceTips;
    private boolean isQttTips;
    private boolean isWinPercent;

    public RaceTipStatus() {
        this.isQqpTips = false;
        this.isTierceTips = false;
        this.isQttTips = false;
        this.isWinPercent = false;
    }

    public RaceTipStatus(boolean status) {
        this.isQqpTips = status;
        this.isTierceTips = status;
        this.isQttTips = status;
        this.isWinPercent = status;
    }

    public boolean isQqpTips() {
        return isQqpTips;
    }

    public void setQqpTips(boolean qqpTips) {
        isQqpTips = qqpTips;
    }

    public boolean isTierceTips() {
        return isTierceTips;
    }

    public void setTierceTips(boolean tierceTips) {
        isTierceTips = tierceTips;
    }

    public boolean isQttTips() {
        return isQttTips;
    }

    public void setQttTips(boolean qttTips) {
        isQttTips = qttTips;
    }

    public boolean isWinPercent() {
        return isWinPercent;
    }

    public void setWinPercent(boolean winPercent) {
        isWinPercent = winPercent;
    }
}
