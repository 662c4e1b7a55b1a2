/*
 * Copies each member count that the client emits into participantsCount.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ParticipantsListUIViewModel.observeParticipantsCount() {

    val result = RTCPMeetingsClient.instance().getMeetingsMemberCount()
    if (result.isSuccess) {
        result.data?.collectLatest { count ->
            count?.let {
                participantsCount.value = it
            }
        }
    }
}
