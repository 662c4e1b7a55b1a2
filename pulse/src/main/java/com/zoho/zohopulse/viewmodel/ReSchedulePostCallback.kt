/*
 * Applies the server's reply to a reschedule request. On an HTTP success whose result is
 * "success", and only for RESCHEDULE_POST, the returned formatted time is written onto the loaded
 * stream data and into the view model's formatted-time flow. Failures go to the analytics
 * exception log.
 */
package com.zoho.zohopulse.viewmodel

import com.zoho.zohopulse.main.JanalyticsUtil
import com.zoho.zohopulse.volley.UpdateScheduledPostTimeParser
import kotlinx.coroutines.flow.update
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReSchedulePostCallback(var action: StreamAction, private var viewModel: StreamViewModel ) : Callback<UpdateScheduledPostTimeParser> {
    override fun onResponse(call: Call<UpdateScheduledPostTimeParser>, response: Response<UpdateScheduledPostTimeParser>) {
        if (response.isSuccessful) {
            if (response.body()?.updateScheduledPostTime?.result.equals("success", true)) {
                // Other actions, such as the read-later reminder that shares this callback, cause
                // no state change on success.
                if (action == StreamAction.RESCHEDULE_POST) {
                    // The loaded data is edited in place only while the stream state is a Success.
                    // In any other state the new time is dropped and the flow is left unchanged.
                    if (viewModel._streamApiResult.value is StreamApiResult.Success) {
                        (viewModel._streamApiResult.value as StreamApiResult.Success).data.formatedTime = response.body()?.updateScheduledPostTime?.formatedTime
                        viewModel._formatedTime.update {
                            response.body()?.updateScheduledPostTime?.formatedTime
                        }
                    }
                }
            }
        }
    }

    override fun onFailure(call: Call<UpdateScheduledPostTimeParser>, t: Throwable) {
        JanalyticsUtil.addZanalyticsException(t, null)

    }

}
