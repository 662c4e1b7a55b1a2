/*
 * Loads an event post and the user's broadcast details, and starts a broadcast, putting each
 * result in its own LiveData for the screen to observe. loadStream calls a suspend API inside
 * viewModelScope, while the other two enqueue Retrofit callbacks. All three take an ApiInterface
 * from APIClient and read the scope id at call time. A failed stream load still publishes a model
 * that marks the failure, whereas the broadcast calls publish the raw body, which may be null.
 */
package com.zoho.zohopulse.main.event

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.BroadcastUserDetailsParser
import com.zoho.zohopulse.volley.StartBroadcastParser
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** An event post: the post, the user's broadcast details, and starting a scheduled broadcast. */
class BroadcastEventViewModel : ViewModel() {
    val streamModel = MutableLiveData<ConnectSingleStreamModel>()
    val broadcastUserDetails = MutableLiveData<BroadcastUserDetailsParser?>()
    val startBroadcast = MutableLiveData<StartBroadcastParser?>()
    /**
     * A getter, so each access creates a new ApiInterface from APIClient's Retrofit.
     */
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)
    private val scopeId get() = AppController.getInstance().currentScopeId

    fun loadStream(streamId: String) {
        viewModelScope.launch {
            try {
                val reply = api.singleStream(scopeId, streamId).singleStream
                // When the reply carries no stream, a blank model takes the reply's result and
                // reason so the observer can tell why. Example: stream null, result "failure",
                // reason "x" publishes an empty model with those two fields.
                streamModel.value = reply.stream ?: ConnectSingleStreamModel().apply { result = reply.result; errorReason = reply.reason }
            } catch (e: Exception) {
                PrintStackTrack.printStackTrack(e)
                // Any exception, from the network or from parsing, becomes a model with result
                // "failure" and no reason, so observers still receive a value.
                streamModel.value = ConnectSingleStreamModel().apply { result = "failure" }
            }
        }
    }

    fun broadcastAPICall(streamId: String) {
        api.broadcastUserDetails(scopeId, streamId).enqueue(object : Callback<BroadcastUserDetailsParser> {
            override fun onResponse(call: Call<BroadcastUserDetailsParser>, response: Response<BroadcastUserDetailsParser>) {
                // With an error status Retrofit gives a null body, and that null is published as
                // is.
                broadcastUserDetails.value = response.body()
            }

            // A transport failure is only logged; no value is published, so observers keep the
            // previous one.
            override fun onFailure(call: Call<BroadcastUserDetailsParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    fun startBroadcastAPICall(streamId: String) {
        api.startBroadcast(scopeId, streamId).enqueue(object : Callback<StartBroadcastParser> {
            override fun onResponse(call: Call<StartBroadcastParser>, response: Response<StartBroadcastParser>) {
                // As with the user details, an error status publishes null.
                startBroadcast.value = response.body()
            }

            // A transport failure is only logged, and startBroadcast keeps its previous value.
            override fun onFailure(call: Call<StartBroadcastParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }
}
