/*
 * Converts a participant list into ACTIVE domain members, resolving display names in one batched
 * lookup and falling back to each participant's own name.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.mappers

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.ParticipantResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.getOriginalUserIdFromRTCPUserId

internal suspend fun List<ParticipantResponse>.toDomainEntity(): List<RTCPMeetingsMember> {
    // userid is asserted non-null, so one participant without it throws before anything is mapped.
    val userDisplayNames = RTCPMeetingsClient.instance().getUserDisplayNames?.invoke(map { it.userid!!.getOriginalUserIdFromRTCPUserId() })
    // dName is only forced when the lookup has no name for that user.
    return map { RTCPMeetingsMember(it.userid!!, userDisplayNames?.get(it.userid.getOriginalUserIdFromRTCPUserId()) ?: it.dName!!, memberType = MemberType.ACTIVE) }
}
