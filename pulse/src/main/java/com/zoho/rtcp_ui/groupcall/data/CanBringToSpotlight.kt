/*
 * Allows spotlighting a member only when configuration permits spotlight actions and the member is
 * not already spotlighted; null configuration data gives false.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

object CanBringToSpotlight: (RTCPMeetingsMember) -> Boolean {

    override fun invoke(member: RTCPMeetingsMember): Boolean {
        return (RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data)?.let {
            it.isSpotlightActionAllowed() &&
                    member.isInSpotlight.not()
        }?: false
    }

}
