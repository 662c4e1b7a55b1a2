package com.zoho.creator.a;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback screen: the user's own applications (category 1), one of which the user may give
 * support edit access to, and the message sent.
 */
public class FeedbackViewModel extends AndroidViewModel {

    private final MutableLiveData<List<ZCApplication>> appList = new MutableLiveData<>();
    private final MutableLiveData<ZCApplication> editAccessApplication = new MutableLiveData<>();
    private final MutableLiveData<Integer> submitStatus = new MutableLiveData<>(0);

    public FeedbackViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<ZCApplication>> getAppList() {
        return appList;
    }

    public MutableLiveData<ZCApplication> getEditAccessApplication() {
        return editAccessApplication;
    }

    /** 0 idle, 1 sending, 2 sent, 3 failed. */
    public MutableLiveData<Integer> getSubmitStatus() {
        return submitStatus;
    }

    public void loadAppList() {
        new Thread(() -> {
            List<ZCApplication> ownApplications = new ArrayList<>();
            try {
                for (ZCApplication application : ZOHOCreator.INSTANCE.getApplicationListSync(true)) {
                    if (application.getAppCategory() == 1) {
                        ownApplications.add(application);
                    }
                }
            } catch (ZCException e) {
                e.printStackTrace();
            }
            appList.postValue(ownApplications);
        }).start();
    }
}
