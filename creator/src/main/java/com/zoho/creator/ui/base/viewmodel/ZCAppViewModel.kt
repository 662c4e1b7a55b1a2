/*
 * Keeps one application's demo-user state and reloads its sections when the demo user changes.
 * Each operation posts a loading Resource, runs its fetch through executeAsync, and posts success
 * only when the result is non-null.
 */
package com.zoho.creator.ui.base.viewmodel

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.EventLiveData
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync

import kotlinx.coroutines.launch

class ZCAppViewModel(application: Application, val zcApp:ZCApplication) : BaseViewModel(application) {

    val demoUserChangeRefreshNotifier = EventLiveData<Resource<List<ZCSection>>>()
    val demoUserListFetchNotifier = EventLiveData<Resource<Boolean>>()
    val componentNotFoundNotifier = EventLiveData<ZCComponent>()

    fun fetchDemoUserList(){
        val asyncProperties = asyncProperties(this) {}
        viewModelScope.launch {
            demoUserListFetchNotifier.value = Resource.loading(asyncProperties)
            val zcDemoUserList = getApplication<Application>().executeAsync(asyncProperties, null) {
                ZOHOCreator.getDemoUsers(zcApp)
            }
            if (zcDemoUserList != null) {
                // The list is stored under currentEnvironment as read after the fetch returns, not
                // as it was when the fetch began.
                zcApp.envdemoUsersListMap[zcApp.currentEnvironment] = zcDemoUserList
                demoUserListFetchNotifier.value = Resource.success(true, asyncProperties)
            }
        }
    }

    fun changeUser(user: ZCDemoUser){
        zcApp.currentDemoUser = user
        // Captured before the globals are cleared, so its link name can be looked up again in the
        // new section list.
        val currComponent = ZOHOCreator.getCurrentComponent()
        // While the reload runs, and if it yields null, there is no current section list or
        // component.
        ZOHOCreator.currentSectionList = null
        ZOHOCreator.setCurrentComponent(null)
        val asyncProperties = asyncProperties(this) {}
        viewModelScope.launch {
            demoUserChangeRefreshNotifier.value = Resource.loading(asyncProperties)
            val sectionList = getApplication<Application>().executeAsync(asyncProperties, null) {
                ZOHOCreator.getSectionList(zcApp, false)
            }
            if (sectionList != null) {
                ZOHOCreator.currentSectionList = sectionList
                currComponent?.let {
                    ZOHOCreator.setCurrentComponent(ZCBaseUtil.getComponentFromSections(sectionList, zcApp.appOwner, zcApp.appLinkName, it.getComponentLinkName(),
                        false, zcApp))
                    // No component with the old link name exists for the new user, so the current
                    // component stays null and observers receive the old one.
                    if (ZOHOCreator.getCurrentComponent()==null)
                    {
                        componentNotFoundNotifier.setValue(currComponent)

                    }
                }
                // Posted after the component is restored, so refresh observers see the updated
                // current component.
                demoUserChangeRefreshNotifier.value = Resource.success(sectionList, asyncProperties)
            }
        }
    }
}
