/*
 * Decides whether the ask-to-enable-audio action applies to a member, as a function object usable
 * wherever a member predicate is expected.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.MemberRole
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

object CanAskEnableAudio: (RTCPMeetingsMember) -> Boolean {

    override fun invoke(member: RTCPMeetingsMember): Boolean {
        // False for the current user, for role NONE, when audio is already on, or when
        // configuration data is null or disallows mute-unmute-all.
        return RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.userId != member.rtcpUserId &&
               RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.isMuteUnMuteAllActionAllowed() == true &&
                member.role != MemberRole.NONE &&
                member.audioEnabled.not()
    }

}
