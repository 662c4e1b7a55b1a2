/*
 * Turns a response map keyed by user id into domain members. Display names are fetched in one
 * batch through the client's optional lookup, and the response name is used when none is found. A
 * missing member type falls back to ACTIVE, and each member's role comes from the admin ids passed
 * in.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.mappers

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleOfferSDPResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.getOriginalUserIdFromRTCPUserId

internal suspend fun Map<String, HandleOfferSDPResponse.MembersResponse>.toDomainEntity(
    primaryAdminId: String?,
    secondaryAdminIds: List<String>?
): List<RTCPMeetingsMember> {
    // Every key is looked up by its original user id in a single call; if no lookup is set this is
    // null and every name falls back.
    val userDisplayNames = RTCPMeetingsClient.instance().getUserDisplayNames?.invoke(map { it.key.getOriginalUserIdFromRTCPUserId() })
    return map {
        RTCPMeetingsMember(
            it.key,
            userDisplayNames?.get(it.key.getOriginalUserIdFromRTCPUserId()) ?: it.value.name,
            memberType = MemberType.actualValueOf(it.value.memberType ?: MemberType.ACTIVE.value),
            role = when {
                // The primary admin check runs first, so an id that also appears among the
                // secondary ids still gets PRIMARY_ADMIN.
                primaryAdminId == it.key -> MemberRole.PRIMARY_ADMIN
                secondaryAdminIds?.contains(it.key) == true -> MemberRole.SECONDARY_ADMIN
                else -> MemberRole.NONE
            }
        )
    }
}
