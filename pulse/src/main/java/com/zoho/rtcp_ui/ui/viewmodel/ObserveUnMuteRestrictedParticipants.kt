/*
 * Mirrors the client's stream of audio-restricted member ids into unMuteRestrictedParticipants.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ParticipantsListUIViewModel.observeUnMuteRestrictedParticipants() {

    val result = RTCPMeetingsClient.instance().getEnableAudioRestrictedMemberIds()
    if (result.isSuccess) {
        // A null emission clears the list rather than keeping the old one.
        result.data?.collectLatest { unMuteRestrictedParticipants.value = it ?: emptyList() }
    }
}
