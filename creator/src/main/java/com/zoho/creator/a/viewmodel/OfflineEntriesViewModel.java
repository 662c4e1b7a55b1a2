/*
 * Builds, on a worker thread, a map from each component with entries kept on the device to its
 * number of entries. Loading is set first on the calling thread. When online, the application list
 * is fetched and the database rows of state 2 are read. When offline, the earlier list is kept and
 * the rows of state 1 are read. Each row's application is swapped for the matching listed
 * application where there is one. The result is published through componentsHashMap and then a
 * success flag; a failed fetch posts the failure and leaves the map as it was.
 */
package com.zoho.creator.a.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.zoho.creator.a.MobileUtil;
import com.zoho.creator.a.RecordsDBHelper;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.AsyncProperties;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.common.Resource;
import com.zoho.creator.ui.base.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The components with entries kept on the device: failed submissions while online, unsynced ones
 * while offline, each with its number of entries.
 */
public class OfflineEntriesViewModel extends BaseViewModel {

    private final MutableLiveData<Resource<Boolean>> requiredInfoUpdatedLiveData = new MutableLiveData<>();
    private LinkedHashMap<ZCComponent, Integer> componentsHashMap;
    private List<ZCApplication> zcAppList = new ArrayList<>();

    public OfflineEntriesViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Resource<Boolean>> getRequiredInfoUpdatedLiveData() {
        return requiredInfoUpdatedLiveData;
    }

    public LinkedHashMap<ZCComponent, Integer> getComponentsHashMap() {
        return componentsHashMap;
    }

    public List<ZCApplication> getZcAppList() {
        return zcAppList;
    }

    public void fetchRequiredInfo(AsyncProperties asyncProperties) {
        // setValue applies at once and, as LiveData requires, runs on the main thread, before the
        // worker starts.
        requiredInfoUpdatedLiveData.setValue(Resource.loading(asyncProperties));
        new Thread(() -> {
            boolean isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(getApplication());
            if (isNetworkAvailable) {
                try {
                    // The list is fetched only when online; offline, zcAppList stays the earlier
                    // one, which is empty before any successful fetch.
                    zcAppList = ZOHOCreator.INSTANCE.getApplicationListSync(true);
                } catch (ZCException e) {
                    requiredInfoUpdatedLiveData.postValue(Resource.failure(e, asyncProperties));
                    return;
                }
            }
            RecordsDBHelper recordsDBHelper = (RecordsDBHelper) MobileUtil.initializeAndGetZCRecordsDBHelper(getApplication());
            LinkedHashMap<ZCComponent, Integer> components = new LinkedHashMap<>();
            // The database state chosen is "2" when online and "1" offline.
            for (Map<String, String> row : recordsDBHelper.getOfflineEntriesByComponent(isNetworkAvailable ? "2" : "1")) {
                ZCApplication application = new ZCApplication(row.get("APP_OWNER"), row.get("APP_LINK_NAME"), row.get("APP_LINK_NAME"), false, null);
                for (ZCApplication listed : zcAppList) {
                    // Owner and link name must both match; if several listed applications match,
                    // the last one wins.
                    if (listed.getAppOwner().equals(application.getAppOwner()) && listed.getAppLinkName().equals(application.getAppLinkName())) {
                        application = listed;
                    }
                }
                ZCComponent component = new ZCComponent(application, ZCComponentType.FORM, row.get("COMP_NAME"), row.get("COMP_LINK_NAME"), -1);
                // ENTRIES_COUNT must hold a decimal integer; otherwise parseInt throws out of the
                // thread, and no success is posted.
                components.put(component, Integer.parseInt(row.get("ENTRIES_COUNT")));
            }
            // The map is filled locally and assigned whole, in the database's row order, just
            // before the success flag is posted.
            componentsHashMap = components;
            requiredInfoUpdatedLiveData.postValue(Resource.success(true, asyncProperties));
        }).start();
    }
}
