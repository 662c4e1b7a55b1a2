/*
 * Mirrors the client's audio-status flow into the model's micMuted state, suspending while the
 * flow keeps emitting; a failed call or missing flow returns at once without touching the model.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import android.util.Log
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun observeAudioStatus(model: ParticipantsListUIViewModel) {
    RTCPMeetingsClient.instance().getAudioStatus().let { data ->
        if (data.isSuccess) {
            data.data?.let { flow ->
                flow.collectLatest {
                    Log.d(
                        "RTCP",
                        "_getMicStatusUseCase $flow"
                    )
                    // Only an emitted false marks the mic muted; any other value clears micMuted.
                    model.micMuted.value = it == false
                }
            }
        }
    }
}
