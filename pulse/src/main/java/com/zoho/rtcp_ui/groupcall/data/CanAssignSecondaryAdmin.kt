/*
 * Decides whether this member may be made secondary admin, based on the logged-in user's meeting
 * configuration.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.MemberRole
import com.zoho.rtcp_ui.domain.MemberType
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

fun RTCPMeetingsMember.canAssignSecondaryAdmin(): Boolean {
    val loggedInUserConfigData = RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data
    val isLoggedInUser = loggedInUserConfigData?.userId == rtcpUserId

    // Missing configuration data counts as not allowed.
    val isSwitchModeEnabled = RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.isSwitchMemberModeActionAllowed() == true

    // Only active participants qualify, so existing secondary admins are excluded here, unlike for
    // primary admin; the logged-in user never qualifies.
    return !isLoggedInUser && isSwitchModeEnabled && role == MemberRole.PARTICIPANT && memberType == MemberType.ACTIVE
}
