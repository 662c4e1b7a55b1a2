/*
 * Loads the application list and the recently visited components, then keeps componentListForUI as
 * those components narrowed by the current search text. A reload applies the last search again. A
 * search filters the loaded list at once on the main thread and posts success with setValue.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.a.AccessedComponents
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import kotlinx.coroutines.launch

/** The recently visited tab: the opened components, the latest first, narrowed by the search text (component or application name). */
class RecentlyVisitedComponentsViewModel(application: Application) : DashboardOptionBaseViewModel(application) {

    val requiredInfoUpdatedLiveData = MutableLiveData<Resource<Boolean>>()
    var componentListForUI: List<AccessedComponents>? = null
        private set
    var zcAppList: List<ZCApplication> = ArrayList()
        private set
    var searchString: String? = null
        private set
    /**
     * The full unfiltered list, which every search narrows.
     */
    private var allAccessedComponents: List<AccessedComponents> = emptyList()

    fun fetchRequiredInfo(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            val isSuccess = executeAsync(getApplication(), asyncProperties, requiredInfoUpdatedLiveData) {
                // A null app list becomes an empty one.
                zcAppList = fetchAppList(false) ?: emptyList()
                allAccessedComponents = MobileUtil.getRecentlyVisited(getApplication())
                // The stored search text is applied again, so a reload keeps the list the user
                // searched for.
                componentListForUI = filter(searchString)
                true
            }
            if (isSuccess == true) {
                requiredInfoUpdatedLiveData.postValue(Resource.success(true, asyncProperties))
            }
        }
    }

    fun performSearch(searchString: String, asyncProperties: AsyncProperties) {
        this.searchString = searchString
        componentListForUI = filter(searchString)
        // setValue requires the main thread, so performSearch must be called from it.
        requiredInfoUpdatedLiveData.value = Resource.success(true, asyncProperties)
    }

    private fun filter(searchString: String?): List<AccessedComponents> {
        // Null or empty text gives the whole list.
        if (searchString.isNullOrEmpty()) return allAccessedComponents
        return allAccessedComponents.filter {
            // Case is ignored, so "ord" matches a component named "Orders" or an application named
            // "Records".
            it.componentName.contains(searchString, ignoreCase = true) || it.appName.contains(searchString, ignoreCase = true)
        }
    }
}
