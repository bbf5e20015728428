/*
 * Holds one race from a JSON race object, plus its optional result object and tip-status object.
 * Scalar fields are pulled out once, while race class and tips are kept as JSON text and parsed
 * again in each getter. Finish order is joined into one display string. Tip availability comes
 * from the premium flag or the status JSON, and click listeners are attached later by the caller.
 */
package com.bs.hairapp.model;

import android.view.View;

import com.bs.hairapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class RaceItem {
    /**
     * The whole race object as text, captured before any field extraction.
     */
    private String rawData;

    private String raceNum;
    private String raceTime;
    private String raceClass;
    private String raceTrack;
    private String raceDist;

    /**
     * Comma-joined finish order; "" when there is no result data.
     */
    private String horseResultList;
    private JsonArray horseList;
    private String tips;

    private RaceTipStatus tipStatus;

    /**
     * Not set by the constructor; null until setListener or setPremiumListener is called.
     */
    private View.OnClickListener listener;
    private View.OnClickListener premiumListener;

    public RaceItem(JsonObject data, JsonObject resultData, JsonObject tipStatus, boolean isPremium) {
        rawData = data.toString();
        raceNum = data.has("racenum") ? data.get("racenum").getAsString() : "";
        raceTime = data.has("racetime") ? data.get("racetime").getAsString() : "";
        // A present racetrack or racedist must be a primitive, while raceclass must be an object,
        // or the getters throw.
        raceClass = data.has("raceclass") ? data.get("raceclass").getAsJsonObject().toString() : "";
        raceTrack = data.has("racetrack") ? data.get("racetrack").getAsString() : "";
        raceDist = data.has("racedist") ? data.get("racedist").getAsString() : "";
        horseList = data.has("horselist") ? data.get("horselist").getAsJsonArray() : null;
        horseResultList = "";
        // Joins with ", " after the first entry, so ["3","7","1"] becomes "3, 7, 1".
        if (resultData != null) {
            JsonArray result = resultData.has("horseRsltList") ? resultData.get("horseRsltList").getAsJsonArray() : null;
            if (result != null) {
                for (JsonElement e : result) {
                    if (horseResultList.equals(""))
                        horseResultList += e.getAsString();
                    else
                        horseResultList += ", " + e.getAsString();
                }
            }
        }

        // Stored as text; getTips and getArrayTips parse it again on each call.
        tips = data.has("tips") ? data.get("tips").getAsJsonObject().toString() : "";

        // Premium sets all four flags true and ignores the server status. Otherwise Gson maps the
        // status object onto RaceTipStatus by field name. With no status, every flag is false.
        if (isPremium)
            this.tipStatus = new RaceTipStatus(true);
        else if (tipStatus != null)
            this.tipStatus = new Gson().fromJson(tipStatus, RaceTipStatus.class);
        else
            this.tipStatus = new RaceTipStatus(false);
    }

    public String getRawData() {
        return rawData;
    }

    public String getRaceNum() {
        return raceNum;
    }

    public void setRaceNum(String raceNum) {
        this.raceNum = raceNum;
    }

    public String getRaceTime() {
        return raceTime;
    }

    public void setRaceTime(String raceTime) {
        this.raceTime = raceTime;
    }

    public String getRaceClass(String locale) {
        JsonObject raceClassObj = new Gson().fromJson(raceClass, JsonObject.class);
        if (raceClassObj != null && raceClassObj.has(locale) && raceClassObj.get(locale).getAsJsonArray().size() > 0) {
            return raceClassObj.get(locale).getAsJsonArray().get(0).getAsString();
        }
        return "";
    }

    public void setRaceClass(String raceClass) {
        this.raceClass = raceClass;
    }

    /**
     * Returns a colour resource id, or -1 for empty or unknown tracks, so callers must check for
     * -1 before resolving it.
     */
    public int getRaceTrack() {
        switch (raceTrack) {
            case "TURF":
                return R.color.track_green;
            case "AWT":
            case "ALL WEATHER TRACK":
                return R.color.track_brown;
            default:
                return -1;
        }
    }

    public void setRaceTrack(String raceTrack) {
        this.raceTrack = raceTrack;
    }

    public String getRaceDist() {
        return raceDist;
    }

    public int getRaceDistInt() {
        // Throws NumberFormatException when racedist was absent (stored as "") or not a whole
        // number.
        return Integer.parseInt(raceDist);
    }

    public Double getRaceDistDouble() {
        return Double.parseDouble(raceDist);
    }

    public void setRaceDist(String raceDist) {
        this.raceDist = raceDist;
    }

    public String getHorseResultList() {
        return horseResultList;
    }

    public void setHorseResultList(String horseResultList) {
        this.horseResultList = horseResultList;
    }

    public JsonArray getHorseList() {
        return horseList;
    }

    /**
     * Each horse is flagged when its number string equals any entry in the "win" tips. For
     * example, horse "7" with win tips ["3","7"] is flagged. The match is exact text, so "07"
     * would not match "7".
     */
    public ArrayList<HorseItem> getHorseArrayList() {
        ArrayList<HorseItem> result = new ArrayList<>();
        if (horseList != null) {
            for (int i = 0; i < horseList.size(); i++) {
                JsonObject horseData = horseList.get(i).getAsJsonObject();
                HorseItem horseItem = new HorseItem(horseData);
                // Parses the tips JSON again for every horse in the list.
                JsonArray tips = getArrayTips("win");
                // Races without win tips mark no horse
                if (tips != null) {
                    for (int j = 0; j < tips.size(); j++) {
                        if (horseItem.getHorseNum().equals(tips.get(j).getAsString()))
                            horseItem.setTop4Tips(true);
                    }
                }
                result.add(horseItem);
            }
        }
        return result;
    }

    public void setHorseList(JsonArray horseList) {
        this.horseList = horseList;
    }

    /**
     * partA "win" reads a flat array and ignores partB. Any other partA must map to an object
     * whose partB key holds an array, and that array is joined with single spaces.
     */
    public String getTips(String partA, String partB) {
        JsonObject tipsObj = new Gson().fromJson(tips, JsonObject.class);
        String result = "";
        if (tipsObj != null && tipsObj.has(partA)) {
            if (partA.equals("win")) {
                // Joins with ", ", so ["1","4"] becomes "1, 4".
                for (JsonElement e : tipsObj.get(partA).getAsJsonArray()) {
                    if (result.equals(""))
                        result += e.getAsString();
                    else
                        result += ", " + e.getAsString();
                }
                return result;
            } else if (tipsObj.get(partA).getAsJsonObject().has(partB)) {
                JsonArray partTips = tipsObj.get(partA).getAsJsonObject().get(partB).getAsJsonArray();
                for (JsonElement e : partTips) {
                    if (result.equals(""))
                        result += e.getAsString();
                    else
                        result += " " + e.getAsString();
                }
                // With two or more elements, every " P" after the start becomes a CRLF before P.
                // For example, ["1","2","P3"] gives "1 2 P3" and then "1 2\r\nP3".
                return partTips.size() > 1 && result.indexOf(" P") > 0 ? result.replace(" P", "\r\nP") : result;
            }
        }
        // Also reached when partB is missing under partA.
        return "";
    }

    /**
     * Returns the raw array, or null if the key is absent; a non-array value throws.
     */
    public JsonArray getArrayTips(String partA) {
        JsonObject tipsObj = new Gson().fromJson(tips, JsonObject.class);
        if (tipsObj != null && tipsObj.has(partA))
            return tipsObj.get(partA).getAsJsonArray();
        else
            return null;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public RaceTipStatus getTipStatus() {
        return tipStatus;
    }

    public void setTipStatus(RaceTipStatus tipStatus) {
        this.tipStatus = tipStatus;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public View.OnClickListener getPremiumListener() {
        return premiumListener;
    }

    public void setPremiumListener(View.OnClickListener premiumListener) {
        this.premiumListener = premiumListener;
    }
}
