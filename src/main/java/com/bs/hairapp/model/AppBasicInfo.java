/*
 * Turns one JSON settings object into app-wide values. Localized texts (greeting, news, premium
 * news, disclaimer) are kept as the JSON text of a locale-keyed object and parsed again on every
 * lookup. The race date list is kept as a raw array, and the token and minute settings are kept as
 * plain strings. A null input or a missing key gives "" for strings and null for the race date
 * list.
 */
package com.bs.hairapp.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AppBasicInfo {
    /**
     * Holds serialized JSON object text such as {"enUs":"Hi"}, not the display string; the locale
     * getter parses it on each call.
     */
    private String greeting;
    private String news;
    private String premiumNews;
    private String disclaimer;
    /**
     * Null when the key is absent; callers must check before iterating.
     */
    private JsonArray raceDateList;
    /**
     * Kept as text even when the JSON holds a number, because getAsString on a numeric primitive
     * returns its digits (5 becomes "5"); callers parse it themselves.
     */
    private String winTokenRequire;
    private String qqpTokenRequire;
    private String trcTokenRequire;
    private String qttTokenRequire;
    /**
     * Interval settings are also strings; they are empty when absent, so parsing them as numbers
     * then fails.
     */
    private String raceUpdateMinutes;
    private String oddUpdateMinutes;
    private String maxIdleMinutes;

    public AppBasicInfo(JsonObject data) {
        // Each line checks data != null before has(), so a null argument yields defaults instead
        // of failing. A present key whose value is not a JSON object makes getAsJsonObject throw.
        greeting = data != null && data.has("greeting") ? data.get("greeting").getAsJsonObject().toString() : "";
        news = data != null && data.has("news") ? data.get("news").getAsJsonObject().toString() : "";
        // The JSON key is all lowercase ("premiumnews") while the field is camel case.
        premiumNews = data != null && data.has("premiumnews") ? data.get("premiumnews").getAsJsonObject().toString() : "";
        disclaimer = data != null && data.has("disclaimer") ? data.get("disclaimer").getAsJsonObject().toString() : "";
        raceDateList = data != null && data.has("raceDateList") ? data.get("raceDateList").getAsJsonArray() : null;
        winTokenRequire = data != null && data.has("winTokenRequire") ? data.get("winTokenRequire").getAsString() : "";
        qqpTokenRequire = data != null && data.has("qqpTokenRequire") ? data.get("qqpTokenRequire").getAsString() : "";
        trcTokenRequire = data != null && data.has("trcTokenRequire") ? data.get("trcTokenRequire").getAsString() : "";
        qttTokenRequire = data != null && data.has("qttTokenRequire") ? data.get("qttTokenRequire").getAsString() : "";
        raceUpdateMinutes = data != null && data.has("raceUpdateMinutes") ? data.get("raceUpdateMinutes").getAsString() : "";
        oddUpdateMinutes = data != null && data.has("oddUpdateMinutes") ? data.get("oddUpdateMinutes").getAsString() : "";
        maxIdleMinutes = data != null && data.has("maxIdleMinutes") ? data.get("maxIdleMinutes").getAsString() : "";
    }

    public String getGreeting(String locale) {
        // The null check covers stored text that parses to no object. With {"enUs":"Hi"}, "enUs"
        // returns "Hi" and any other locale returns "".
        JsonObject greetingObj = new Gson().fromJson(greeting, JsonObject.class);
        if (greetingObj != null && greetingObj.has(locale))
            return greetingObj.get(locale).getAsString();
        return "";
    }

    /**
     * Expects JSON object text, since getGreeting parses what is stored here.
     */
    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    /**
     * Picks the premium or regular locale-keyed text; both give "" for an unknown locale.
     */
    public String getNews(String locale, boolean displayPremiumNews) {
        if (displayPremiumNews)
            return getPremiumNews(locale);
        else
            return getNews(locale);
    }

    public String getNews(String locale) {
        JsonObject newsObj = new Gson().fromJson(news, JsonObject.class);
        if (newsObj != null && newsObj.has(locale))
            return newsObj.get(locale).getAsString();
        return "";
    }

    public void setNews(String news) {
        this.news = news;
    }

    /**
     * Same parse-then-lookup path as getGreeting, applied to the disclaimer text.
     */
    public String getDisclaimer(String locale) {
        JsonObject disclaimerObj = new Gson().fromJson(disclaimer, JsonObject.class);
        if (disclaimerObj != null && disclaimerObj.has(locale))
            return disclaimerObj.get(locale).getAsString();
        return "";
    }

    public String getPremiumNews(String locale) {
        JsonObject premiumNewsObj = new Gson().fromJson(premiumNews, JsonObject.class);
        if (premiumNewsObj != null && premiumNewsObj.has(locale))
            return premiumNewsObj.get(locale).getAsString();
        return "";
    }

    /**
     * Like the other localized setters, takes JSON object text rather than a plain message.
     */
    public void setPremiumNews(String premiumNews) {
        this.premiumNews = premiumNews;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    /**
     * May return null when the source had no raceDateList.
     */
    public JsonArray getRaceDateList() {
        return raceDateList;
    }

    public void setRaceDateList(JsonArray raceDateList) {
        this.raceDateList = raceDateList;
    }

    public String getWinTokenRequire() {
        return winTokenRequire;
    }

    public void setWinTokenRequire(String winTokenRequire) {
        this.winTokenRequire = winTokenRequire;
    }

    public String getQqpTokenRequire() {
        return qqpTokenRequire;
    }

    public void setQqpTokenRequire(String qqpTokenRequire) {
        this.qqpTokenRequire = qqpTokenRequire;
    }

    public String getTrcTokenRequire() {
        return trcTokenRequire;
    }

    public void setTrcTokenRequire(String trcTokenRequire) {
        this.trcTokenRequire = trcTokenRequire;
    }

    public String getQttTokenRequire() {
        return qttTokenRequire;
    }

    public void setQttTokenRequire(String qttTokenRequire) {
        this.qttTokenRequire = qttTokenRequire;
    }

    public String getRaceUpdateMinutes() {
        return raceUpdateMinutes;
    }

    public void setRaceUpdateMinutes(String raceUpdateMinutes) {
        this.raceUpdateMinutes = raceUpdateMinutes;
    }

    public String getOddUpdateMinutes() {
        return oddUpdateMinutes;
    }

    public void setOddUpdateMinutes(String oddUpdateMinutes) {
        this.oddUpdateMinutes = oddUpdateMinutes;
    }

    public String getMaxIdleMinutes() {
        return maxIdleMinutes;
    }

    public void setMaxIdleMinutes(String maxIdleMinutes) {
        this.maxIdleMinutes = maxIdleMinutes;
    }
}
