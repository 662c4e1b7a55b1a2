/*
 * Holds the component of a pivot report screen and fetches the URL of its server page into
 * pivotReportUrlLiveData. setData has to run first, because fetchPivotReportUrl does nothing while
 * zcComponent is null. Observers first get a loading resource and then a success resource that
 * carries the URL.
 */
package com.zoho.creator.ui.report.pivot

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

/** A pivot report is a server page: this holds its component and the page's address. */
class PivotReportViewModel(application: Application) : BaseViewModel(application) {

    var zcComponent: ZCComponent? = null
        private set
    /**
     * Turns true on the first setData call, even when the component is null, so "not set yet" can
     * be told apart from "set to null".
     */
    var isDataInitialized = false
        private set
    var isReportInitialLoadingCompleted = false
    val pivotReportUrlLiveData = MutableLiveData<Resource<String>>()

    fun setData(component: ZCComponent?) {
        zcComponent = component
        isDataInitialized = true
    }

    fun fetchPivotReportUrl(asyncProperties: AsyncProperties) {
        // With no component, nothing is fetched and no loading state is posted.
        val component = zcComponent ?: return
        viewModelScope.launch {
            pivotReportUrlLiveData.postValue(Resource.loading(asyncProperties))
            // executeAsync gets the same live data as well. A null result posts no success.
            val url = executeAsync(getApplication(), asyncProperties, pivotReportUrlLiveData) {
                ZOHOCreatorReportUtil.getPivotReportURL(component)
            }
            if (url != null) {
                pivotReportUrlLiveData.postValue(Resource.success(url, asyncProperties))
            }
        }
    }
}
