/*
 * Sets the previous host from a replaced-host message back to PARTICIPANT in the local member
 * store; a null conference id or previous host id throws.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleReplacedHostResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole

internal suspend fun RTCPMeetingsRepository.onWMSMessageSetPreviousHostParticipant(response: HandleReplacedHostResponse) {
    localDataSource.updateMemberRole(
        conferenceId = response.conferenceId!!,
        userId = response.previousHostId!!,
        role = MemberRole.PARTICIPANT
    )
}
