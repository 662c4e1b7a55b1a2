/*
 * Handles the server's reply to a best-comment update. When the reply confirms success, it clears
 * the best comment from the stream data cached in the view model and from the view model's
 * separate best-comment state.
 */
package com.zoho.zohopulse.viewmodel

import com.zoho.zohopulse.volley.BestCommentParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BestCommentEnableCallback(private val viewModel:StreamViewModel) : Callback<BestCommentParser> {
    override fun onFailure(call: Call<BestCommentParser>, t: Throwable) {

    }

    override fun onResponse(
        call: Call<BestCommentParser>,
        response: Response<BestCommentParser>
    ) {
        if(response.isSuccessful)
        {
            // Only a result of "success", in any letter case, counts. Failures and other results
            // leave the state unchanged.
            val result = response.body()?.updateBestComment?.result?.equals("success",true) == true
            if(result)
            {
                val streamData = viewModel._streamApiResult.value
                if(streamData is StreamApiResult.Success)
                {
                    // Changes the cached stream object in place; _streamApiResult itself is not
                    // reassigned here, and only _bestComment gets a new value.
                    streamData.data.bestComment = null
                }
                viewModel._bestComment.value = null
            }
        }
    }
}
