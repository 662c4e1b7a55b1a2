/*
 * Receives the Retrofit result of the group-members request and sets a GroupMembersModel on
 * groupMembersModel of the GroupDetailViewModel. A payload marked "failure" is shown through
 * APIErrorHandler and still set. HTTP errors and transport failures are logged under
 * "groupMembers" and set as a new model whose result is "failure" and whose reason is the error
 * text.
 */
package com.zoho.zohopulse.main.groups

import android.content.Context

import com.zoho.zohopulse.apiUtils.APIErrorHandler
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.main.model.GroupMembersModel
import com.zoho.zohopulse.volley.GroupMembersParser

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
* Retrofit callback to handle group members response
*/
class GroupMembersCallback(private val context: Context, /*calling context*/ private val viewModel: GroupDetailViewModel /*view model in which the group members model is set*/) :
    Callback<GroupMembersParser> {

    override fun onResponse(
        call: Call<GroupMembersParser>,
        response: Response<GroupMembersParser>
    ) {
        if (response.isSuccessful) {
            if (response.body() != null) {
                // Here the failure check sits inside the null check, unlike in
                // GetGroupTabsCallback, but the outcome is the same: a null body or a null
                // groupMembers sets nothing.
                if (response.body()!!.groupMembers != null) {
                    if (response.body()?.groupMembers?.result == "failure") {
                        APIErrorHandler(context)
                            .handleErrorAndShowMessage(
                                UtilityFunctions.convertModelJsonObject(
                                    response.body()?.groupMembers
                                )
                            )
                    }
                    viewModel.groupMembersModel.value = response.body()!!.groupMembers!!
                }
            }
        } else {
            viewModel.trackAPIErrorWithAnalytics("groupMembers", response.message())
            val groupMembersModel = GroupMembersModel()
            groupMembersModel.result = "failure"
            groupMembersModel.reason = response.message()
            viewModel.groupMembersModel.value = groupMembersModel
        }
    }

    override fun onFailure(call: Call<GroupMembersParser>, t: Throwable) {
        // Analytics gets the first non-null of the message, the cause's message and "onfailure",
        // while reason keeps t.message even when it is null.
        viewModel.trackAPIErrorWithAnalytics("groupMembers", t.message ?: t.cause?.message ?: "onfailure")
        val groupMembersModel = GroupMembersModel()
        groupMembersModel.result = "failure"
        groupMembersModel.reason = t.message
        viewModel.groupMembersModel.value = groupMembersModel
    }
}
