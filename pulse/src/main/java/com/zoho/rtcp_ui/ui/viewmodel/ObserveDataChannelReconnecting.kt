/*
 * Mirrors the data-channel reconnecting flow into the view model for as long as it emits. The
 * scrim shows immediately while reconnecting, and its removal is delayed otherwise. Nothing is
 * collected if the state lookup fails.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.observeDataChannelReconnecting(model: ActiveSpeakerViewModel) {
    val dataChannelReconnectResult =
        RTCPMeetingsClient.instance().getIsDataChannelReconnectingState()
    if (dataChannelReconnectResult.isSuccess) {
        dataChannelReconnectResult.data?.collectLatest { isReconnecting ->
            model.isDataChannelReconnecting.value = isReconnecting == true
            if (isReconnecting == true) {
                model.showScrim.value = true
            } else {
                model.hideScrimAfterDelay()
            }
        }
    }
}
