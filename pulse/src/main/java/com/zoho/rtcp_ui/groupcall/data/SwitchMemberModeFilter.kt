/*
 * Allows mode switching only for a secondary admin other than the local user, and only when
 * configuration permits it.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.MemberRole
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

internal fun isSwitchableMember(member: RTCPMeetingsMember): Boolean {
    // Missing configuration data yields false.
    return RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.userId != member.rtcpUserId &&
            RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.isSwitchMemberModeActionAllowed() == true &&
            member.role == MemberRole.SECONDARY_ADMIN
}
