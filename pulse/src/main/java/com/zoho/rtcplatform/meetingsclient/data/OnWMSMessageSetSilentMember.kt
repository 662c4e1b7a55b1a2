/*
 * Handles a switched-member-type message by marking the given user in the given conference as a
 * SILENT member in local storage.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleSwitchedMemberTypeResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType

/**
 * Has a block body, so whatever updateMemberType returns is discarded rather than passed on.
 */
internal suspend fun RTCPMeetingsRepository.onWMSMessageSetSilentMember(response: HandleSwitchedMemberTypeResponse) {
    // Throws NullPointerException before updating if conferenceId or userId is missing.
    localDataSource.updateMemberType(
        conferenceId = response.conferenceId!!,
        userId = response.userId!!,
        memberType = MemberType.SILENT
    )
}
