/*
 * Holds a group's tabs, details, members and posts in four LiveData that a screen observes, and
 * fills them through four requests sent together. Each request has its own callback class, given
 * the context and this view model; the code here sets none of the four LiveData directly. It also
 * keeps an admin flag that stays null until setAdmin is called, and reports API errors to
 * analytics.
 */
package com.zoho.zohopulse.main.groups

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.zohopulse.main.JanalyticsUtil
import com.zoho.zohopulse.main.model.GetGroupTabsModel
import com.zoho.zohopulse.main.model.GroupMembersModel
import com.zoho.zohopulse.main.model.InfoAboutPartitionModel
import com.zoho.zohopulse.main.model.PartitionStreamsModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import org.json.JSONObject

/** A group's tabs, members, details and posts, each as the server last sent them. */
class GroupDetailViewModel : ViewModel() {
    val groupTabsModel = MutableLiveData<GetGroupTabsModel>()
    val groupMembersModel = MutableLiveData<GroupMembersModel>()
    val infoAbtPartitionModel = MutableLiveData<InfoAboutPartitionModel>()
    val partitionStreamsModel = MutableLiveData<PartitionStreamsModel>()
    /**
     * Null means not yet known; isAdmin returns the nullable value as is, so callers must tell
     * null apart from false.
     */
    private var admin: Boolean? = null

    fun setAdmin(value: Boolean) {
        admin = value
    }

    fun isAdmin(): Boolean? = admin

    /**
     * The four requests are sent together, not chained, so their replies can arrive in any order.
     */
    fun load(context: Context, partitionId: String) {
        val api = APIClient.getRetrofit().create(ApiInterface::class.java)
        val scopeId = AppController.getInstance().currentScopeId
        api.getGroupTabs(scopeId, partitionId).enqueue(GetGroupTabsCallback(context, this))
        api.infoAboutPartition(scopeId, partitionId).enqueue(InfoAboutPartitionCallback(context, this))
        api.groupMembers(scopeId, partitionId).enqueue(GroupMembersCallback(context, this))
        api.partitionStreams(scopeId, partitionId).enqueue(PartitionStreamsCallback(context, this))
    }

    fun trackAPIErrorWithAnalytics(apiName: String, reason: String) {
        // Logs one analytics event under "GroupDetail" and "APIError", with the API name and
        // reason as properties.
        JanalyticsUtil.trackEvent("GroupDetail", "APIError", JSONObject().put("ApiName", apiName).put("reason", reason))
    }
}
