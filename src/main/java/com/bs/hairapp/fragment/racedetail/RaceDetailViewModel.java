/*
 * Holds the display state of one race's detail screen as LiveData, plus a plain tip-status field.
 * setupData must run first: it fills date, locale, course, jockey, race and horse values from a
 * RaceDate for the race picked by number. Later, updateOddData merges odds into that same horse
 * list in place and records when they were refreshed. Getters hand out the mutable LiveData
 * objects themselves, and setters swap whole LiveData instances rather than values.
 */
package com.bs.hairapp.fragment.racedetail;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bs.hairapp.R;
import com.bs.hairapp.model.HorseItem;
import com.bs.hairapp.model.RaceDate;
import com.bs.hairapp.model.RaceItem;
import com.bs.hairapp.model.RaceTipStatus;
import com.bs.hairapp.service.DateHelper;
import com.bs.hairapp.util.AppManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class RaceDetailViewModel extends ViewModel {

    /**
     * Filled by setupData from a file's modification time, whereas oddLastUpdate is set only by
     * updateOddData.
     */
    private MutableLiveData<String> raceLastUpdate;
    private MutableLiveData<String> oddLastUpdate;
    private MutableLiveData<String> raceDate;
    private MutableLiveData<String> raceLocale;
    private MutableLiveData<String> raceCourse;
    private MutableLiveData<String> top3JockeyText;
    private MutableLiveData<String> top3Jockey;
    private MutableLiveData<String> raceNum;
    private MutableLiveData<String> raceTimeClass;
    private MutableLiveData<String> raceDist;
    /**
     * Holds the Integer returned by getRaceTrack for the selected race.
     */
    private MutableLiveData<Integer> raceDistColor;
    private MutableLiveData<List<HorseItem>> horseList;

    /**
     * A plain field, not LiveData, so changes to it are not observed. It stays null until
     * setupData copies it from the selected race.
     */
    private RaceTipStatus tipStatus;
    private MutableLiveData<String> qqpTips;
    private MutableLiveData<String> tierceTips;
    private MutableLiveData<String> qttTips;

    public RaceDetailViewModel() {
        raceLastUpdate = new MutableLiveData<>();
        oddLastUpdate = new MutableLiveData<>();
        raceDate = new MutableLiveData<>();
        raceLocale = new MutableLiveData<>();
        raceCourse = new MutableLiveData<>();
        top3JockeyText = new MutableLiveData<>();
        top3Jockey = new MutableLiveData<>();
        raceNum = new MutableLiveData<>();
        raceTimeClass = new MutableLiveData<>();
        raceDist = new MutableLiveData<>();
        raceDistColor = new MutableLiveData<>();
        horseList = new MutableLiveData<>();
        qqpTips = new MutableLiveData<>();
        tierceTips = new MutableLiveData<>();
        qttTips = new MutableLiveData<>();
    }

    /**
     * raceNum is a 1-based numeric string: "3" selects index 2 of the race list returned for the
     * current premium state. A non-numeric string throws NumberFormatException before any race
     * value is set. Must run on the main thread because it uses setValue.
     */
    public void setupData(Context context, RaceDate data, String raceNum) {
        // The timestamp comes from the file named by the race date string and is formatted by
        // DateHelper.
        this.raceLastUpdate.setValue(DateHelper.dateToStrLastUpdate(
                AppManager.getInstance(context).getFileLastModified(data.getRaceDateString())));
        this.raceDate.setValue(data.getRaceDateDisplayString(AppManager.getInstance(context).getLocale()));
        this.raceLocale.setValue(data.getRaceLocale(context.getResources()));
        this.raceCourse.setValue(data.getRaceCourse());
        this.top3Jockey.setValue(data.getTop3Jockey(AppManager.getInstance(context).getLocale()));

        // Get the current race
        RaceItem raceItem = data
                .getRaceArrayList(AppManager.getInstance(context).isPremium())
                .get(Integer.parseInt(raceNum) - 1);

        this.raceNum.setValue(raceItem.getRaceNum());
        this.raceTimeClass.setValue(raceItem.getRaceTime() + ", "
                + raceItem.getRaceClass(AppManager.getInstance(context).getLocale()));
        // Appends the R.string.m text directly after the distance, with no separator.
        this.raceDist.setValue(raceItem.getRaceDist() + context.getResources().getString(R.string.m));
        this.raceDistColor.setValue(raceItem.getRaceTrack());
        this.tipStatus = raceItem.getTipStatus();

        // Set horse list here
        this.horseList.setValue(raceItem.getHorseArrayList());
        // The keys "qqp", "trc" and "qtt" are the lower-case names of TipType's QQP, TRC and QTT.
        this.qqpTips.setValue(raceItem.getTips("qqp", AppManager.getInstance(context).getLocale()));
        this.tierceTips.setValue(raceItem.getTips("trc", AppManager.getInstance(context).getLocale()));
        this.qttTips.setValue(raceItem.getTips("qtt", AppManager.getInstance(context).getLocale()));
    }

    /**
     * Pairs odds with horses by position, so data entry i updates horse i. Horses beyond the end
     * of data are left untouched, and extra entries are ignored. Each entry must be a JSON object.
     * A missing winOdd or plaOdd keeps the horse's previous value, while a JSON null or a present
     * one lacking "odd" or "color" sets "-".
     */
    public void updateOddData(JsonArray data, String lastUpdate) {
        // Returns early if setupData has not set a list yet, leaving oddLastUpdate unchanged as
        // well.
        List<HorseItem> horseList = this.horseList.getValue();
        if (horseList == null) {
            return;
        }
        Log.i("odd", data.toString());
        // Example: with 12 horses and 10 entries, i = 10 and 11 hit continue, so the last two
        // horses keep their odds.
        for (int i = 0; i < horseList.size(); i++) {
            if (i >= data.size()) {
                continue;
            }
            HorseItem horse = horseList.get(i);
            JsonElement oddJson = data.get(i);
            // A null horse slot is skipped without shifting the pairing, so entry i+1 still goes
            // to horse i+1.
            if (horse == null || oddJson == null) {
                continue;
            }
            JsonElement winOddJson = oddJson.getAsJsonObject().get("winOdd");
            if (winOddJson != null) {
                // getAsJsonObject throws if winOdd is a number, string or array instead of an
                // object or JSON null.
                JsonObject winOdd = winOddJson.isJsonNull() ? null : winOddJson.getAsJsonObject();
                // has() is also true for a key holding JSON null, and getAsString throws on that;
                // only an absent key falls back to "-".
                horse.setWinOdd(winOdd != null && winOdd.has("odd") ? winOdd.get("odd").getAsString() : "-");
                horse.setWinOddColorCode(winOdd != null && winOdd.has("color") ? winOdd.get("color").getAsString() : "-");
            }
            JsonElement plaOddJson = oddJson.getAsJsonObject().get("plaOdd");
            if (plaOddJson != null) {
                // Same rules as winOdd: an object or JSON null is accepted, and any other kind
                // throws.
                JsonObject plaOdd = plaOddJson.isJsonNull() ? null : plaOddJson.getAsJsonObject();
                horse.setPlaOdd(plaOdd != null && plaOdd.has("odd") ? plaOdd.get("odd").getAsString() : "-");
                horse.setPlaOddColorCode(plaOdd != null && plaOdd.has("color") ? plaOdd.get("color").getAsString() : "-");
            }
        }
        // Setting the same mutated list instance again still notifies observers, because setValue
        // dispatches without comparing values; this is what refreshes the list.
        this.horseList.setValue(horseList);
        // Stored exactly as passed in, without the DateHelper formatting applied to
        // raceLastUpdate.
        this.oddLastUpdate.setValue(lastUpdate);
    }

    /**
     * Returns the MutableLiveData itself, so callers can set values as well as observe them.
     */
    public MutableLiveData<String> getRaceLastUpdate() {
        return raceLastUpdate;
    }

    /**
     * Swaps the LiveData object itself. Observers registered on the old instance stop receiving
     * updates, and later setupData calls write to the new one.
     */
    public void setRaceLastUpdate(MutableLiveData<String> raceLastUpdate) {
        this.raceLastUpdate = raceLastUpdate;
    }

    public MutableLiveData<String> getOddLastUpdate() {
        return oddLastUpdate;
    }

    public void setOddLastUpdate(MutableLiveData<String> oddLastUpdate) {
        this.oddLastUpdate = oddLastUpdate;
    }

    public MutableLiveData<String> getRaceDate() {
        return raceDate;
    }

    public void setRaceDate(MutableLiveData<String> raceDate) {
        this.raceDate = raceDate;
    }

    public MutableLiveData<String> getRaceLocale() {
        return raceLocale;
    }

    public void setRaceLocale(MutableLiveData<String> raceLocale) {
        this.raceLocale = raceLocale;
    }

    public MutableLiveData<String> getRaceCourse() {
        return raceCourse;
    }

    public void setRaceCourse(MutableLiveData<String> raceCourse) {
        this.raceCourse = raceCourse;
    }

    public MutableLiveData<String> getTop3JockeyText() {
        return top3JockeyText;
    }

    public void setTop3JockeyText(MutableLiveData<String> top3JockeyText) {
        this.top3JockeyText = top3JockeyText;
    }

    public MutableLiveData<String> getTop3Jockey() {
        return top3Jockey;
    }

    public void setTop3Jockey(MutableLiveData<String> top3Jockey) {
        this.top3Jockey = top3Jockey;
    }

    public MutableLiveData<String> getRaceNum() {
        return raceNum;
    }

    public void setRaceNum(MutableLiveData<String> raceNum) {
        this.raceNum = raceNum;
    }

    public MutableLiveData<String> getRaceTimeClass() {
        return raceTimeClass;
    }

    public void setRaceTimeClass(
            MutableLiveData<String> raceTimeClass) {
        this.raceTimeClass = raceTimeClass;
    }

    public MutableLiveData<String> getRaceDist() {
        return raceDist;
    }

    public MutableLiveData<Integer> getRaceDistColor() {
        return raceDistColor;
    }

    public void setRaceDistColor(MutableLiveData<Integer> raceDistColor) {
        this.raceDistColor = raceDistColor;
    }

    public void setRaceDist(MutableLiveData<String> raceDist) {
        this.raceDist = raceDist;
    }

    public MutableLiveData<List<HorseItem>> getHorseList() {
        return horseList;
    }

    /**
     * updateOddData then reads from the new instance; if that instance holds no value yet,
     * updateOddData returns early.
     */
    public void setHorseList(MutableLiveData<List<HorseItem>> horseList) {
        this.horseList = horseList;
    }

    public MutableLiveData<String> getQqpTips() {
        return qqpTips;
    }

    public void setQqpTips(MutableLiveData<String> qqpTips) {
        this.qqpTips = qqpTips;
    }

    public MutableLiveData<String> getTierceTips() {
        return tierceTips;
    }

    public void setTierceTips(MutableLiveData<String> tierceTips) {
        this.tierceTips = tierceTips;
    }

    public MutableLiveData<String> getQttTips() {
        return qttTips;
    }

    public void setQttTips(MutableLiveData<String> qttTips) {
        this.qttTips = qttTips;
    }

    /**
     * Null until setupData has run, or until a value is set here.
     */
    public RaceTipStatus getTipStatus() {
        return tipStatus;
    }

    public void setTipStatus(RaceTipStatus tipStatus) {
        this.tipStatus = tipStatus;
    }
}
