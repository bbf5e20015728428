/*
 * Keeps the tips reward-ad status in LiveData inside a ViewModel, so observers share one value
 * that starts at NOT_LOAD.
 */
package com.bs.hairapp.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bs.hairapp.constant.RewardAdStatus;

public class AppViewModel extends ViewModel {
    private MutableLiveData<RewardAdStatus> tipsRewardStatus;

    public AppViewModel() {
        super();
        tipsRewardStatus = new MutableLiveData<>();
        tipsRewardStatus.setValue(RewardAdStatus.NOT_LOAD);
    }

    public MutableLiveData<RewardAdStatus> getTipsRewardStatus() {
        return tipsRewardStatus;
    }
}
