/*
 * Mirrors the client's video-status flow into the model's camMuted state, suspending while the
 * flow keeps emitting; a failed call or missing flow returns at once without touching the model.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import android.util.Log
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun observeVideoStatus(model: ParticipantsListUIViewModel) {
    RTCPMeetingsClient.instance().getVideoStatus().let { data ->
        if (data.isSuccess) {
            data.data?.let { flow ->
                flow.collectLatest {
                    Log.d(
                        "RTCP",
                        "_getCameraStatusUseCase $flow"
                    )
                    // Only an emitted false marks the camera muted; any other value clears
                    // camMuted.
                    model.camMuted.value = it == false
                }
            }
        }
    }
}
