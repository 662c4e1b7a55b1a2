/*
 * Sends the edited post to the server with Retrofit and reports the outcome through the saved
 * LiveData, which the edit screen observes to close or show an error.
 */
package com.zoho.zohopulse.socialcampaign

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.SingleStreamParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Saves an edited social campaign post: its title, link and the text to share. */
class SocialCampaignViewModel : ViewModel() {
    val saved = MutableLiveData<Boolean>()

    fun save(streamId: String, title: String?, content: String, campaignUrl: String?) {
        APIClient.getRetrofit().create(ApiInterface::class.java).editStream(AppController.getInstance().currentScopeId, streamId, title, content, campaignUrl)
            .enqueue(object : Callback<SingleStreamParser> {
                override fun onResponse(call: Call<SingleStreamParser>, response: Response<SingleStreamParser>) {
                    // True only when a body arrives with result "success"; an error response,
                    // whose body is null, gives false.
                    saved.value = response.body()?.singleStream?.result == "success"
                }

                override fun onFailure(call: Call<SingleStreamParser>, t: Throwable) {
                    PrintStackTrack.printStackTrack(t)
                    // A network failure is logged and reported as false, so the screen shows its
                    // error toast.
                    saved.value = false
                }
            })
    }
}
