/*
 * Converts one participant into an ACTIVE domain member, asking the client's optional lookup for
 * its display name by original user id.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.mappers

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.ParticipantResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.getOriginalUserIdFromRTCPUserId

internal suspend fun ParticipantResponse.toDomainEntity(): RTCPMeetingsMember {
    val userId = userid!!
    val userDisplayName = RTCPMeetingsClient.instance().getUserDisplayNames?.invoke(listOf(userId.getOriginalUserIdFromRTCPUserId()))
    // The name falls back to dName and then to an empty string, so, unlike the list mapper, a
    // missing name never throws.
    return RTCPMeetingsMember(userId, userDisplayName?.get(userId.getOriginalUserIdFromRTCPUserId()) ?: this.dName ?: "", memberType = MemberType.ACTIVE)
}
