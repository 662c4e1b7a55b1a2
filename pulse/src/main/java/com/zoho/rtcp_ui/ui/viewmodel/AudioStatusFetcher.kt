/*
 * Requests the audio-status flow and, on success, collects it so micMuted becomes true only for a
 * false value; a failed result is only logged.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import android.util.Log
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.collectLatest

/** Subscribes to the audio-status flow and collects it. */
internal class AudioStatusFetcher(private val model: ActiveSpeakerViewModel) {
    suspend fun run() {
        val audioStatusResult = RTCPMeetingsClient.instance().getAudioStatus()
        if (audioStatusResult.isSuccess) {
            // Suspends until the flow ends, so run does not return while it is active; null data
            // skips collecting.
            audioStatusResult.data?.collectLatest(AudioStatusCollector(model)::collect)
        }
        if (!audioStatusResult.isSuccess) {
            Log.d("RTCP", " getAudioStatusonFailure " + (audioStatusResult.error as RTCPMeetingsClientResult.Error))
        }
    }
}
