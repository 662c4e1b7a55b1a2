/*
 * Receives the Retrofit result of the group-tabs request and turns it into a GetGroupTabsModel set
 * on groupTabsModel of the GroupDetailViewModel, so observers get data and errors through one
 * value. A payload marked "failure" shows a message through APIErrorHandler and is still set. HTTP
 * errors and transport failures are logged with trackAPIErrorWithAnalytics under "getGroupTabs"
 * and set as a new model whose result is "failure".
 */
package com.zoho.zohopulse.main.groups

import android.content.Context

import com.zoho.zohopulse.apiUtils.APIErrorHandler
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.main.model.GetGroupTabsModel
import com.zoho.zohopulse.volley.GetGroupTabsParser

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
* Retrofit callback to handle get group tabs response
*/
class GetGroupTabsCallback(private val context: Context, /*calling context*/ private val viewModel: GroupDetailViewModel /*view model in which the group tabs model is set*/) :
    Callback<GetGroupTabsParser> {

    override fun onResponse(
        call: Call<GetGroupTabsParser>,
        response: Response<GetGroupTabsParser>
    ) {
        // A successful response with a null body, or with a null getGroupTabs, sets nothing, so
        // observers keep their previous value.
        if (response.isSuccessful) {
            if (response.body() != null) {
                if (response.body()?.getGroupTabs?.result == "failure") {
                    APIErrorHandler(context).handleErrorAndShowMessage(
                        UtilityFunctions.convertModelJsonObject(response.body()?.getGroupTabs))
                }
                if (response.body()!!.getGroupTabs != null) {
                    viewModel.groupTabsModel.value = response.body()!!.getGroupTabs!!
                }
            }
        } else {
            viewModel.trackAPIErrorWithAnalytics("getGroupTabs", response.message())
            val getGroupTabsModel = GetGroupTabsModel()
            getGroupTabsModel.result = "failure"
            getGroupTabsModel.reason = response.message()
            viewModel.groupTabsModel.value = getGroupTabsModel
        }
    }

    override fun onFailure(call: Call<GetGroupTabsParser>, t: Throwable) {
        // The analytics text falls back from the message to the cause's message and then to
        // "onfailure", but reason below stores t.message, which may be null.
        viewModel.trackAPIErrorWithAnalytics("getGroupTabs", t.message ?: t.cause?.message ?: "onfailure")
        val getGroupTabsModel = GetGroupTabsModel()
        getGroupTabsModel.result = "failure"
        getGroupTabsModel.reason = t.message
        viewModel.groupTabsModel.value = getGroupTabsModel
    }
}
