/*
 * Loads the application list for dashboard option screens, returning null when the framework
 * raises ZCException. For individual mobile creator or customer portal apps, the list holds only
 * the current application. Otherwise, the full application list is requested. In both cases,
 * properties from the app table are applied through the record DB helper before the list is
 * returned.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import com.zoho.creator.a.setApplicationSpecificPropertiesFromZCAppTable

abstract class DashboardOptionBaseViewModel(application: Application) : BaseViewModel(application) {

    protected suspend fun fetchAppList(filterOnlyProductionApps : Boolean) : List<ZCApplication>? {
        val appList = fetchAppList()
        if(appList != null && filterOnlyProductionApps) {
            // The filter's return value is not used; the same appList reference is returned.
            ZCBaseUtilKt.filterOnlyProductionApplicationList(appList)
        }
        return appList
    }

    private suspend fun fetchAppList() : List<ZCApplication>? {
        try {
            val appList = if(ZCBaseUtil.isIndividualMobileCreatorApp(getApplication<Application>()) || ZCBaseUtil.isCustomerPortalApp(getApplication<Application>())) {
                mutableListOf(ZOHOCreator.getCurrentApplication()!!)
            } else {
                ZOHOCreator.getApplicationList(true)
            }
            // The safe call skips this step when no record DB helper is available.
            ZOHOCreator.getRecordDBHelper()?.setApplicationSpecificPropertiesFromZCAppTable(appList)
            return appList
        } catch (e : ZCException) {
            e.printStackTrace()
        }
        return null
    }
}
