/*
 * Decides whether this member can be taken out of the spotlight.
 */
package com.zoho.rtcp_ui.groupcall.data

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

fun RTCPMeetingsMember.canRemoveFromSpotlight(): Boolean {
    val loggedInUserConfigData = RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data

    // Missing configuration gives false, and the member must already be in the spotlight.
    return loggedInUserConfigData?.isSpotlightActionAllowed() == true && isInSpotlight
}
