/*
 * Wraps one race day's JSON together with separately fetched result and tip-status arrays.
 * Day-level values (date, venue code, course, jockey tips) are read lazily from the raceday object
 * with "" fallbacks. getRaceArrayList pairs the three arrays by index to build RaceItem objects.
 * Date display depends on the locale string: "enUs" gets English formatting, and any other locale
 * gets a Chinese weekday prefix.
 */
package com.bs.hairapp.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.bs.hairapp.R;
import com.bs.hairapp.service.DateHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RaceDate {
    /**
     * The "raceday_data" object; null when absent, and every getter below checks for that.
     */
    private JsonObject raceDateData;
    private JsonObject jockeyTipsList;
    private JsonArray raceList;
    /**
     * Expected in the same order as raceList, since entries are matched only by position.
     */
    private JsonArray raceTipStatusList;
    private JsonArray raceResultList;

    /**
     * body must be non-null; the result and tip-status arrays may be null.
     */
    public RaceDate(JsonObject body, JsonArray resultlist, JsonArray tipStatus) {
        raceDateData = body.has("raceday_data") ? body.get("raceday_data").getAsJsonObject() : null;
        jockeyTipsList = body.has("jockeyTipsList") ? body.get("jockeyTipsList").getAsJsonObject() : null;
        raceList = body.has("racelist") ? body.get("racelist").getAsJsonArray() : null;
        raceTipStatusList = tipStatus;
        raceResultList = resultlist;
    }

    public JsonObject getRaceDateData() {
        return raceDateData;
    }

    public String getRaceDateString() {
        return raceDateData != null && raceDateData.has("racedate") ? raceDateData.get("racedate").getAsString() : "";
    }

    public String getRaceDateDisplayString(String locale) {
        if (raceDateData != null && raceDateData.has("racedate")) {
            // racedate is parsed with DateHelper.strToDate_yyyymmdd before formatting.
            Date raceDate = DateHelper.strToDate_yyyymmdd(raceDateData.get("racedate").getAsString());

            if (locale.equalsIgnoreCase("enUs"))
                return DateHelper.dateToStrRaceDate(raceDate);
            else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(raceDate);
                String weekdayChinese = "";

                // Only "zhCn" uses simplified Chinese; every other non-English locale falls
                // through to traditional Chinese.
                if (locale.equalsIgnoreCase("zhCn"))
                    weekdayChinese += cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.SIMPLIFIED_CHINESE);
                else
                    weekdayChinese += cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.TRADITIONAL_CHINESE);

                // Yields the short weekday, a comma and a space, then the Chinese-formatted date.
                return weekdayChinese + ", " + DateHelper.dateToStrRaceDateChinese(raceDate);

            }
        } else
            return "";
    }

    public Date getRaceDateDate() {
        if (raceDateData != null && raceDateData.has("racedate")) {
            return DateHelper.strToDate_yyyymmdd(raceDateData.get("racedate").getAsString());
        } else
            return null;
    }

    public String getRawRaceLocale() {
        return raceDateData != null && raceDateData.has("raceloccode") ? raceDateData.get("raceloccode").getAsString() : "";
    }

    /**
     * Only the codes "ST" and "HV" map to string resources; any other code, or a missing one,
     * gives "".
     */
    public String getRaceLocale(Resources resources) {
        if (raceDateData != null && raceDateData.has("raceloccode")) {
            switch (raceDateData.get("raceloccode").getAsString()) {
                case "ST":
                    return resources.getString(R.string.st);
                case "HV":
                    return resources.getString(R.string.hv);
            }
        }
        return "";
    }

    public String getRaceCourse() {
        // Falls back to a single space, not "" as the other getters do.
        return raceDateData != null && raceDateData.has("racecourse") ? raceDateData.get("racecourse").getAsString() : " ";
    }


    public void setRaceDateData(JsonObject raceDateData) {
        this.raceDateData = raceDateData;
    }

    public JsonObject getJockeyTipsList() {
        return jockeyTipsList;
    }

    /**
     * Converts the array under key into String[] through Gson and joins it with bare commas, so
     * ["A","B","C"] becomes "A,B,C".
     */
    public String getTop3Jockey(String key) {
        if (jockeyTipsList != null && jockeyTipsList.has(key)) {
            String[] top3InitialList = new Gson().fromJson(jockeyTipsList.get(key).getAsJsonArray(), String[].class);
            return TextUtils.join(",", top3InitialList);
        } else
            return "";
    }


    public void setJockeyTipsList(JsonObject jockeyTipsList) {
        this.jockeyTipsList = jockeyTipsList;
    }

    public JsonArray getRaceList() {
        return raceList;
    }

    /**
     * Race i is paired with element i of the result and tip-status arrays. When those arrays are
     * shorter or null, the later races get null, which RaceItem handles. The isPremium flag is
     * passed to every item unchanged.
     */
    public ArrayList<RaceItem> getRaceArrayList(boolean isPremium) {
        ArrayList<RaceItem> result = new ArrayList<>();
        if (raceList != null) {
            for (int i = 0; i < raceList.size(); i++) {
                JsonObject raceData = raceList.get(i).getAsJsonObject();
                JsonObject raceResultData = null;
                JsonObject tipStatus = null;
                if (raceResultList != null && i < raceResultList.size())
                    raceResultData = raceResultList.get(i).getAsJsonObject();
                if (raceTipStatusList != null && i < raceTipStatusList.size())
                    tipStatus = raceTipStatusList.get(i).getAsJsonObject();
                RaceItem raceItem = new RaceItem(raceData, raceResultData, tipStatus, isPremium);
                result.add(raceItem);
            }
        }
        return result;
    }

    public void setRaceList(JsonArray raceList) {
        this.raceList = raceList;
    }

    public JsonArray getRaceTipStatusList() {
        return raceTipStatusList;
    }

    public void setRaceTipStatusList(JsonArray raceTipStatusList) {
        this.raceTipStatusList = raceTipStatusList;
    }
}
