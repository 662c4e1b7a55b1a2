/*
 * Allows muting a member other than the current user when configuration permits mute-unmute-all,
 * the member's role is not NONE and their audio is on.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.MemberRole
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

object CanMuteMember: (RTCPMeetingsMember) -> Boolean {

    override fun invoke(member: RTCPMeetingsMember): Boolean {
        // If configuration data is null, this clause passes but the next returns false.
        return RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.userId != member.rtcpUserId &&
                RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.let {
                    it.isMuteUnMuteAllActionAllowed() &&
                    member.role != MemberRole.NONE &&
                    member.audioEnabled
                }?: false
    }

}
