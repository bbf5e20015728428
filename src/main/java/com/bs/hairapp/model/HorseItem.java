/*
 * Builds one runner's display data from a JSON object. Horse and draw numbers become strings, and
 * localized names are kept as objects whose locale keys map to arrays, of which the first element
 * is shown. Odds, colour codes and the top-4 flag are not read from the JSON; RaceItem sets the
 * flag when the horse number appears in the win tips.
 */
package com.bs.hairapp.model;

import com.google.gson.JsonObject;

public class HorseItem {
    private String horseNum;
    private JsonObject horseName;
    private String jockey;
    private JsonObject jockeyName;
    private String drawNum;
    private String winPercent;
    private String winOdd;
    private String winOddColorCode;
    private String plaOdd;
    private String plaOddColorCode;

    private boolean top4Tips;

    /**
     * data must be non-null. A number is read with getAsInt and appended to "", so 7 becomes "7",
     * the exact text later compared with tip strings.
     */
    public HorseItem(JsonObject data) {
        horseNum = data.has("horsenum") ? data.get("horsenum").getAsInt() + "" : "";
        horseName = data.has("horsename") ? data.get("horsename").getAsJsonObject() : null;
        jockey = data.has("jockey") ? data.get("jockey").getAsString() : "";
        jockeyName = data.has("jockeyname") ? data.get("jockeyname").getAsJsonObject() : null;
        drawNum = data.has("drawnum") ? data.get("drawnum").getAsInt() + "" : "";
        // Only winpercent is guarded against an explicit JSON null; a null in the other keys makes
        // the getters throw.
        winPercent = data.has("winpercent") && !data.get("winpercent").isJsonNull() ? data.get("winpercent").getAsString() : "";
    }

    public boolean isTop4Tips() {
        return top4Tips;
    }

    public void setTop4Tips(boolean top4Tips) {
        this.top4Tips = top4Tips;
    }

    public String getHorseNum() {
        return horseNum;
    }

    public void setHorseNum(String horseNum) {
        this.horseNum = horseNum;
    }

    /**
     * Gives "" when the name object, the locale key or its first array element is missing; later
     * array entries are ignored.
     */
    public String getHorseName(String locale) {
        if (horseName != null && horseName.has(locale) && horseName.get(locale).getAsJsonArray().size() > 0) {
            return horseName.get(locale).getAsJsonArray().get(0).getAsString();
        }
        return "";
    }

    public void setHorseName(JsonObject horseName) {
        this.horseName = horseName;
    }

    public String getJockey() {
        return jockey;
    }

    public void setJockey(String jockey) {
        this.jockey = jockey;
    }

    public String getJockeyName(String locale) {
        if (jockeyName != null && jockeyName.has(locale) && jockeyName.get(locale).getAsJsonArray().size() > 0) {
            return jockeyName.get(locale).getAsJsonArray().get(0).getAsString();
        }
        // Falls back to the raw jockey value when no localized name exists, so the result is ""
        // only if both are missing.
        return getJockey();
    }

    public void setJockeyName(JsonObject jockeyName) {
        this.jockeyName = jockeyName;
    }

    public String getDrawNum() {
        return drawNum;
    }

    public void setDrawNum(String drawNum) {
        this.drawNum = drawNum;
    }

    public String getWinPercent() {
        return winPercent;
    }

    public void setWinPercent(String winPercent) {
        this.winPercent = winPercent;
    }

    public String getWinOdd() {
        return winOdd;
    }

    public void setWinOdd(String winOdd) {
        this.winOdd = winOdd;
    }

    public String getWinOddColorCode() {
        return winOddColorCode;
    }

    public void setWinOddColorCode(String winOddColorCode) {
        this.winOddColorCode = winOddColorCode;
    }

    public String getPlaOdd() {
        return plaOdd;
    }

    public void setPlaOdd(String plaOdd) {
        this.plaOdd = plaOdd;
    }

    public String getPlaOddColorCode() {
        return plaOddColorCode;
    }

    public void setPlaOddColorCode(String plaOddColorCode) {
        this.plaOddColorCode = plaOddColorCode;
    }

    /**
     * For horse "7" with no name in the locale, this gives "7 " with a trailing space.
     */
    public String getFullHorseDesp(String locale) {
        return getHorseNum() + " " + getHorseName(locale);
    }
}
