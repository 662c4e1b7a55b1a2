/*
 * Stores the given member as localStagePlayer, replacing any earlier value.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

internal fun ActiveSpeakerViewModel.collectLocalStagePlayer(member: RTCPMeetingsMember) {
    localStagePlayer.value = member
}
