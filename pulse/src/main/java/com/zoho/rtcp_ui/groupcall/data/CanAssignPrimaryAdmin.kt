/*
 * Decides whether this member may be promoted to primary admin, based on the logged-in user's
 * meeting configuration.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.MemberRole
import com.zoho.rtcp_ui.domain.MemberType
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

fun RTCPMeetingsMember.canAssignPrimaryAdmin(): Boolean {
    val loggedInUserConfigData = RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data
    val isLoggedInUser = loggedInUserConfigData?.userId == rtcpUserId

    // Missing configuration data makes this false, so the whole check returns false.
    val isSwitchModeEnabled = RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.isSwitchMemberModeActionAllowed() == true
    // Only active participants or secondary admins qualify, and the logged-in user never does.
    return !isLoggedInUser && isSwitchModeEnabled && (role == MemberRole.PARTICIPANT || role == MemberRole.SECONDARY_ADMIN) && memberType == MemberType.ACTIVE
}
