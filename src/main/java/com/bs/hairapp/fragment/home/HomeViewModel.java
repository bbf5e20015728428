/*
 * Holds the home screen's greeting, news and disclaimer strings as LiveData. setupData parses the
 * JSON into AppBasicInfo and picks each text for the current locale; the news text also depends on
 * the premium state. The setters replace single values directly.
 */
package com.bs.hairapp.fragment.home;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bs.hairapp.model.AppBasicInfo;
import com.bs.hairapp.util.AppManager;
import com.google.gson.JsonObject;

public class HomeViewModel extends ViewModel {

    private MutableLiveData<String> greetingText;
    private MutableLiveData<String> newsText;
    private MutableLiveData<String> disclaimerText;

    public HomeViewModel() {
        greetingText = new MutableLiveData<>();
        newsText = new MutableLiveData<>();
        disclaimerText = new MutableLiveData<>();
    }

    /**
     * Uses LiveData.setValue, so it and the setters must be called on the main thread. Each text
     * is looked up with the locale read at call time, and a later locale change needs another
     * call.
     */
    public void setupData(Context context, JsonObject json) {
        Log.i(getClass().getName(), "data: " + json);
        AppBasicInfo appBasicInfo = new AppBasicInfo(json);

        greetingText.setValue(appBasicInfo.getGreeting(
                AppManager.getInstance(context).getLocale()));
        newsText.setValue(appBasicInfo.getNews(
                AppManager.getInstance(context).getLocale(),
                AppManager.getInstance(context).isPremium()));
        disclaimerText.setValue(appBasicInfo.getDisclaimer(
                AppManager.getInstance(context).getLocale()));
    }

    public LiveData<String> getGreetingText() {
        return greetingText;
    }

    public LiveData<String> getNewsText() {
        return newsText;
    }

    public LiveData<String> getDisclaimerText() {
        return disclaimerText;
    }

    public void setGreetingText(String greetingText) {
        this.greetingText.setValue(greetingText);
    }

    public void setNewsText(String newsText) {
        this.newsText.setValue(newsText);
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText.setValue(disclaimerText);
    }
}
