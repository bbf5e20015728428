/*
 * Holds the text and race list shown by the overview screen as LiveData, filled from one RaceDate
 * by setupData and observed by the fragment. Each field is created empty in the constructor, so
 * observers see no value until setupData runs.
 */
package com.bs.hairapp.fragment.racesoverview;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bs.hairapp.model.RaceDate;
import com.bs.hairapp.model.RaceItem;
import com.bs.hairapp.service.DateHelper;
import com.bs.hairapp.util.AppManager;

import java.util.ArrayList;

public class RacesOverviewViewModel extends ViewModel {

    private MutableLiveData<String> lastUpdate;
    private MutableLiveData<String> raceDate;
    private MutableLiveData<String> raceLocale;
    private MutableLiveData<String> raceCourse;
    private MutableLiveData<String> top3JockeyText;
    private MutableLiveData<String> top3Jockey;
    private MutableLiveData<ArrayList<RaceItem>> raceList;

    public RacesOverviewViewModel() {
        lastUpdate = new MutableLiveData<>();
        raceDate = new MutableLiveData<>();
        raceLocale = new MutableLiveData<>();
        raceCourse = new MutableLiveData<>();
        top3JockeyText = new MutableLiveData<>();
        top3Jockey = new MutableLiveData<>();
        raceList = new MutableLiveData<>();
    }

    /**
     * Reads every display value from the given day. It uses AppManager's locale for the date and
     * jockeys, and its premium flag for the list. setValue requires the main thread. The
     * last-update text comes from the modification time of the file named by the day's date
     * string.
     */
    public void setupData(Context context, RaceDate raceDate){
        lastUpdate.setValue(DateHelper.dateToStrLastUpdate(AppManager.getInstance(context).getFileLastModified(raceDate.getRaceDateString())));
        this.raceDate.setValue(raceDate.getRaceDateDisplayString(AppManager.getInstance(context).getLocale()));
        this.raceLocale.setValue(raceDate.getRaceLocale(context.getResources()));
        this.raceCourse.setValue(raceDate.getRaceCourse());
        this.top3Jockey.setValue(raceDate.getTop3Jockey(AppManager.getInstance(context).getLocale()));
        this.raceList.setValue(raceDate.getRaceArrayList(AppManager.getInstance(context).isPremium()));
    }

    public MutableLiveData<String> getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Setters replace the LiveData object itself; observers attached to the previous object keep
     * watching that one.
     */
    public void setLastUpdate(MutableLiveData<String> lastUpdate) {
        this.lastUpdate = lastUpdate;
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

    public MutableLiveData<ArrayList<RaceItem>> getRaceList() {
        return raceList;
    }

    public void setRaceList(MutableLiveData<ArrayList<RaceItem>> raceList) {
        this.raceList = raceList;
    }
}
