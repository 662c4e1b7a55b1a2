/*
 * Receives the Retrofit result of the partition-info request and sets an InfoAboutPartitionModel
 * on infoAbtPartitionModel of the GroupDetailViewModel. A payload marked "failure" is shown
 * through APIErrorHandler before it is set. HTTP errors and transport failures are logged under
 * "infoAboutPartition" and replaced by a new model whose result is "failure".
 */
package com.zoho.zohopulse.main.groups

import android.content.Context

import com.zoho.zohopulse.apiUtils.APIErrorHandler
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.main.model.InfoAboutPartitionModel
import com.zoho.zohopulse.volley.InfoAboutPartitionParser

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
* Retrofit callback to handle info about partition response
*/
class InfoAboutPartitionCallback(private val context: Context, /*calling context*/ private val viewModel: GroupDetailViewModel /*view model in which the info about partition model is set*/) :
    Callback<InfoAboutPartitionParser> {

    override fun onResponse(
        call: Call<InfoAboutPartitionParser>,
        response: Response<InfoAboutPartitionParser>
    ) {
        if (response.isSuccessful) {
            if (response.body() != null) {
                // When infoAboutPartition is null the comparison is false, so no message is shown,
                // and the null check below also skips setting, leaving the previous value in
                // place.
                if (response.body()?.infoAboutPartition?.result == "failure") {
                    APIErrorHandler(context).handleErrorAndShowMessage(
                        UtilityFunctions.convertModelJsonObject(
                            response.body()?.infoAboutPartition
                        ))
                }
                if (response.body()!!.infoAboutPartition != null) {
                    viewModel.infoAbtPartitionModel.value = response.body()!!.infoAboutPartition!!
                }
            }
        } else {
            // Retrofit gives no parsed body for unsuccessful responses, so the model is built from
            // response.message(), the HTTP status text.
            viewModel.trackAPIErrorWithAnalytics("infoAboutPartition", response.message())
            val infoAboutPartitionModel = InfoAboutPartitionModel()
            infoAboutPartitionModel.result = "failure"
            infoAboutPartitionModel.reason = response.message()
            viewModel.infoAbtPartitionModel.value = infoAboutPartitionModel
        }
    }

    override fun onFailure(call: Call<InfoAboutPartitionParser>, t: Throwable) {
        // The analytics text falls back to the cause's message and then "onfailure", but reason
        // stores t.message unchanged.
        viewModel.trackAPIErrorWithAnalytics("infoAboutPartition", t.message ?: t.cause?.message ?: "onfailure")
        val infoAboutPartitionModel = InfoAboutPartitionModel()
        infoAboutPartitionModel.result = "failure"
        infoAboutPartitionModel.reason = t.message
        viewModel.infoAbtPartitionModel.value = infoAboutPartitionModel
    }
}
