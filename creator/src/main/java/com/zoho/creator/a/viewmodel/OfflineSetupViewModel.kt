/*
 * Loads the applications and the list-report components of a chosen application, and tracks each
 * component's offline state by a key built from the application owner, the application link name
 * and the component link name. Every state change goes through setStates, which copies the newest
 * map, applies the change and posts the copy. Because the newest map is kept in latestStates,
 * changes made quickly one after another build on each other even before the LiveData has applied
 * them. A completed job becomes STORED or FAILED, and a cancel removes the key.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.a.OfflineComponentSyncingServiceApplicationBindingHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import kotlinx.coroutines.launch

/**
 * Offline setup: the user's applications, the reports of the chosen one, and where each report's
 * storing stands (being stored, stored, failed), kept up to date from the syncing service's jobs.
 */
class OfflineSetupViewModel(application: Application) : DashboardOptionBaseViewModel(application) {

    enum class OfflineState { IN_PROGRESS, STORED, FAILED }

    val appListLiveData = MutableLiveData<Resource<List<ZCApplication>>>()
    val componentListLiveData = MutableLiveData<Resource<List<ZCComponent>>>()
    /** The state of each component, by "owner/appLinkName/componentLinkName". */
    val componentStates = MutableLiveData<Map<String, OfflineState>>(emptyMap())

    /**
     * For example, owner "owner1", app "sales" and component "orders" give "owner1/sales/orders".
     */
    fun keyOf(application: ZCApplication, componentLinkName: String) = application.appOwner + "/" + application.appLinkName + "/" + componentLinkName

    /** The newest states, also those posted but not yet applied, so that quick changes add up. */
    private var latestStates: Map<String, OfflineState> = emptyMap()

    /**
     * Synchronized makes the read, copy and replace of latestStates a single step, so changes
     * posted from different threads don't overwrite each other.
     */
    @Synchronized
    private fun setStates(change: (HashMap<String, OfflineState>) -> Unit) {
        // A fresh map each time means observers never see the map they hold being changed.
        latestStates = HashMap(latestStates).also(change)
        // postValue can merge quick posts into the last one; that last one still holds every
        // change, because each copy starts from latestStates.
        componentStates.postValue(latestStates)
    }

    /**
     * A null state removes the key, so the component shows no state at all.
     */
    private fun setState(key: String, state: OfflineState?) = setStates { if (state == null) it.remove(key) else it[key] = state }

    fun fetchAppList(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            executeAsync(getApplication(), asyncProperties, appListLiveData) { fetchAppList(true) }?.let {
                appListLiveData.postValue(Resource.success(it, asyncProperties))
            }
        }
    }

    fun fetchComponentList(application: ZCApplication, asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            executeAsync(getApplication(), asyncProperties, componentListLiveData) {
                // All sections' components are flattened into one list, and only list reports are
                // kept.
                ZOHOCreator.getSectionList(application, true).flatMap { it.components }
                    .filter { ZCComponent.isListReportComponent(it.type) }
            }?.let { componentListLiveData.postValue(Resource.success(it, asyncProperties)) }
        }
    }

    fun addToInProgressList(jobs: List<OfflineComponentSyncingServiceApplicationBindingHelper.OfflineJob>) {
        // All the jobs are marked in one change, which posts once.
        setStates { states -> jobs.forEach { states[keyOf(it.zcApp, it.zcComponent.componentLinkName)] = OfflineState.IN_PROGRESS } }
    }

    fun markAsInProgress(application: ZCApplication, component: ZCComponent) = setState(keyOf(application, component.componentLinkName), OfflineState.IN_PROGRESS)

    fun markAsStored(application: ZCApplication, component: ZCComponent) = setState(keyOf(application, component.componentLinkName), OfflineState.STORED)

    /**
     * Only the exception decides the state: null gives STORED, and any exception gives FAILED.
     */
    fun markAsCompleted(application: ZCApplication, componentLinkName: String, componentName: String, type: ZCComponentType, exception: Exception?) =
        setState(keyOf(application, componentLinkName), if (exception == null) OfflineState.STORED else OfflineState.FAILED)

    fun markAsCancelled(application: ZCApplication, component: ZCComponent) = setState(keyOf(application, component.componentLinkName), null)
}
