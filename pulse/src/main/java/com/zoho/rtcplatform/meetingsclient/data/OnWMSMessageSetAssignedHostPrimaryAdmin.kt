/*
 * Marks the assigned host from a replaced-host message as PRIMARY_ADMIN in the local member store;
 * a null conference id or assigned host id throws.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleReplacedHostResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole

internal suspend fun RTCPMeetingsRepository.onWMSMessageSetAssignedHostPrimaryAdmin(response: HandleReplacedHostResponse) {
    localDataSource.updateMemberRole(
        conferenceId = response.conferenceId!!,
        userId = response.assignedHostId!!,
        role = MemberRole.PRIMARY_ADMIN
    )
}
