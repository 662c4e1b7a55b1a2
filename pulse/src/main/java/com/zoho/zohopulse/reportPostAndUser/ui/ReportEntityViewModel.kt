/*
 * Holds the report sheet's inputs and outcome as LiveData. itemID, type and message are filled in
 * from outside, and onReportClicked sends them with the current scope. Each reply sets either
 * reportedSuccessFully or somethingWentWrongError to true, while onCancelClicked only sets
 * onCanceled.
 */
package com.zoho.zohopulse.reportPostAndUser.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.GeneralResultParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Sends a report of a user, comment, answer or post (the sheet's item id and type) with its reason. */
class ReportEntityViewModel : ViewModel() {
    val itemID = MutableLiveData<String>()
    val type = MutableLiveData<String>()
    val message = MutableLiveData<String>()
    val somethingWentWrongError = MutableLiveData<Boolean>()
    val reportedSuccessFully = MutableLiveData<Boolean>()
    val onCanceled = MutableLiveData<Boolean>()

    fun onReportClicked() {
        // A null or blank reason sends nothing and sets no flag.
        val reason = message.value?.trim().orEmpty()
        if (reason.isEmpty()) return
        APIClient.getRetrofit().create(ApiInterface::class.java)
            .reportEntity(AppController.getInstance().currentScopeId, itemID.value.orEmpty(), type.value.orEmpty(), reason)
            .enqueue(object : Callback<GeneralResultParser> {
                override fun onResponse(call: Call<GeneralResultParser>, response: Response<GeneralResultParser>) {
                    // On Android, Retrofit delivers these callbacks on the main thread, which
                    // setting LiveData.value requires; a null body counts as a failure.
                    if (response.body()?.reply?.result == "success") reportedSuccessFully.value = true
                    else somethingWentWrongError.value = true
                }

                override fun onFailure(call: Call<GeneralResultParser>, t: Throwable) {
                    PrintStackTrack.printStackTrack(t)
                    somethingWentWrongError.value = true
                }
            })
    }

    fun onCancelClicked() {
        onCanceled.value = true
    }
}
