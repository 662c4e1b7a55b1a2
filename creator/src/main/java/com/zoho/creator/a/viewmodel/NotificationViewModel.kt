package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch
import com.zoho.creator.a.allUnreadNotificationList
import com.zoho.creator.a.clearUnreadNotificationList

class NotificationViewModel(application: Application) : BaseViewModel(application) {

    val notificationListLiveData = MutableLiveData<Resource<NotificationInfo>>()

    fun fetchNotificationList(fetchFromCache: Boolean, asyncProperties: AsyncProperties){
        viewModelScope.launch {
            val notificationInfo = executeAsync(getApplication(), asyncProperties, notificationListLiveData){
                fetchNotificationListSync(fetchFromCache)
            }
            notificationInfo?.run {
                notificationListLiveData.postValue(Resource.success(this, asyncProperties))
            }
        }
    }


    internal suspend fun fetchNotificationListSync(fetchFromCache: Boolean): NotificationInfo {
        val zuid = ZOHOCreator.getCurrentUser()!!.zuId!!
        val notificationList =
            ZOHOCreator.getNotificationList(zuid, fetchFromCache)
        val unreadRfidList =
            ZOHOCreator.getRecordDBHelper()!!.allUnreadNotificationList!!
        ZOHOCreator.getRecordDBHelper()!!.clearUnreadNotificationList()
        return NotificationInfo(notificationList, unreadRfidList)
    }

    class NotificationInfo(val notificationList: List<ZCNotification>,
        val unreadRfidList: List<String>)
}
