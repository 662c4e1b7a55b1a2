/*
 * Requests the video-status flow and, on success, collects it so camMuted becomes true only for a
 * false value; a failed result is only logged.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import android.util.Log
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.collectLatest

/** Subscribes to the video-status flow and collects it. */
internal class VideoStatusFetcher(private val model: ActiveSpeakerViewModel) {
    suspend fun run() {
        val videoStatusResult = RTCPMeetingsClient.instance().getVideoStatus()
        if (videoStatusResult.isSuccess) {
            // Suspends until the flow ends, so run does not return while it is active; null data
            // skips collecting.
            videoStatusResult.data?.collectLatest(VideoStatusCollector(model)::collect)
        }
        if (!videoStatusResult.isSuccess) {
            Log.d("RTCP", " getVideoStatus onFailure " + (videoStatusResult.error as RTCPMeetingsClientResult.Error))
        }
    }
}
