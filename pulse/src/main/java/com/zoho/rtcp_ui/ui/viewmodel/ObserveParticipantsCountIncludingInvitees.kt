/*
 * Copies the member count obtained with the argument false into
 * participantsCountIncludingInvitees, separately from participantsCount.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ParticipantsListUIViewModel.observeParticipantsCountIncludingInvitees() {

    val result = RTCPMeetingsClient.instance().getMeetingsMemberCount(false)
    if (result.isSuccess) {
        result.data?.collectLatest { count ->
            count?.let {
                participantsCountIncludingInvitees.value = it
            }
        }
    }
}
