/*
 * Loads the user's workspace list and makes a chosen workspace the default, each in a coroutine on
 * viewModelScope that hands its work to executeAsync along with the LiveData it reports to. A
 * success Resource is posted only when executeAsync gives back a non-null result (for the
 * workspace list) or exactly true (for the default change).
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import kotlinx.coroutines.launch

/** The default-workspace setting: the user's workspaces, and making one the default. */
class DashboardOptionViewModel(application: Application) : DashboardOptionBaseViewModel(application) {

    val workSpaceInfoLiveData = MutableLiveData<Resource<WorkSpaceInfo>>()
    val defaultWorkSpaceChangedLiveData = MutableLiveData<Resource<ZCWorkSpace>>()

    fun fetchWorkSpaces(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            executeAsync(getApplication(), asyncProperties, workSpaceInfoLiveData) {
                // The non-null assertion makes a missing user throw inside the executeAsync block
                // rather than pass null into the list request.
                ZOHOCreator.getWorkSpaceList(ZOHOCreator.getZohoUser(false)!!, false)
            }?.let { workSpaceInfoLiveData.postValue(Resource.success(it, asyncProperties)) }
        }
    }

    fun setDefaultWorkSpace(workSpace: ZCWorkSpace, asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            val isDone = executeAsync(getApplication(), asyncProperties, defaultWorkSpaceChangedLiveData) {
                // The && short-circuits, so the list is fetched again only once the default was
                // set, and the block yields true only if both steps succeed.
                ZOHOCreator.setDefaultWorkSpaceForUser(workSpace) && ZOHOCreator.getWorkSpaceList(ZOHOCreator.getZohoUser(false)!!, false) != null
            }
            // isDone is a nullable Boolean, so this check turns away both false and null.
            if (isDone == true) {
                defaultWorkSpaceChangedLiveData.postValue(Resource.success(workSpace, asyncProperties))
            }
        }
    }
}
