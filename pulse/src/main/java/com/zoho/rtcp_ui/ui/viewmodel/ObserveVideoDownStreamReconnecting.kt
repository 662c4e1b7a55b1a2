/*
 * Mirrors the video-downstream reconnecting flow into the view model for as long as it emits. The
 * scrim shows at once while reconnecting and is hidden after a delay otherwise. A failed lookup
 * skips collection.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.observeVideoDownStreamReconnecting(model: ActiveSpeakerViewModel) {
    val videoDownstreamReconnectResult =
        RTCPMeetingsClient.instance().getIsVideoDownStreamReconnectingState()
    if (videoDownstreamReconnectResult.isSuccess) {
        videoDownstreamReconnectResult.data?.collectLatest { isReconnecting ->
            model.isVideoReconnecting.value = isReconnecting == true
            if (isReconnecting == true) {
                model.showScrim.value = true
            } else {
                model.hideScrimAfterDelay()
            }
        }
    }
}
