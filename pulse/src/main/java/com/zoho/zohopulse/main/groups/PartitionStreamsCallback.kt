/*
 * Receives the Retrofit result of the partition-streams request and sets a PartitionStreamsModel
 * on partitionStreamsModel of the GroupDetailViewModel. Before setting it, the top-level
 * anonymousPref is copied onto the nested partition. A payload marked "failure" is shown through
 * APIErrorHandler and still set. HTTP errors and transport failures are logged under
 * "partitionStreams" and set as a new model whose result is "failure".
 */
package com.zoho.zohopulse.main.groups

import android.content.Context

import com.zoho.zohopulse.apiUtils.APIErrorHandler
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.main.model.PartitionStreamsModel
import com.zoho.zohopulse.volley.PartitionStreamsParser

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
* Retrofit callback to handle partition streams response
*/
class PartitionStreamsCallback(
    private val context: Context, /*calling context*/
    private val viewModel: GroupDetailViewModel /*view model in which the partition streams model is set*/
) : Callback<PartitionStreamsParser> {

    override fun onResponse(
        call: Call<PartitionStreamsParser>,
        response: Response<PartitionStreamsParser>
    ) {
        if (response.isSuccessful) {
            if (response.body() != null) {
                val partitionStreamsModel = response.body()?.partitionStreams
                if (partitionStreamsModel?.result == "failure") {
                    APIErrorHandler(context).handleErrorAndShowMessage(
                        UtilityFunctions.convertModelJsonObject(
                            response.body()?.partitionStreams
                        )
                    )
                }
                if (response.body()!!.partitionStreams != null) {
                    // The copy lets code that reads only the partition see the anonymousPref sent
                    // beside it. When partition is null the safe call skips the copy and the model
                    // is still set.
                    response.body()!!.partitionStreams?.partition?.anonymousPref =
                        response.body()!!.partitionStreams?.anonymousPref
                    viewModel.partitionStreamsModel.value =
                        response.body()!!.partitionStreams!!
                }
            }
        } else {
            // Retrofit gives no parsed body for unsuccessful responses, so the status text from
            // response.message() becomes the reason.
            viewModel.trackAPIErrorWithAnalytics("partitionStreams", response.message())
            val partitionStreamsModel = PartitionStreamsModel()
            partitionStreamsModel.result = "failure"
            partitionStreamsModel.reason = response.message()
            viewModel.partitionStreamsModel.value = partitionStreamsModel
        }
    }

    override fun onFailure(call: Call<PartitionStreamsParser>, t: Throwable) {
        // Analytics takes the first non-null of the message, the cause's message and "onfailure",
        // while reason keeps t.message, which may be null.
        viewModel.trackAPIErrorWithAnalytics("partitionStreams", t.message ?: t.cause?.message ?: "onfailure")
        val partitionStreamsModel = PartitionStreamsModel()
        partitionStreamsModel.result = "failure"
        partitionStreamsModel.reason = t.message
        viewModel.partitionStreamsModel.value = partitionStreamsModel
    }

}
