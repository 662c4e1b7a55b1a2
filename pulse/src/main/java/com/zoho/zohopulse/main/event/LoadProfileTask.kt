/*
 * Opens the profile screen for one meeting member, passing that member's user id and name to the
 * activity.
 */
package com.zoho.zohopulse.main.event

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember

internal class LoadProfileTask(
    private val activity: BroadcastRedirectActivity,
    private val rtcpMeetingsMember: RTCPMeetingsMember,
) {

    fun execute() {
        activity.loadProfileActivity(
            rtcpMeetingsMember.userId,
            rtcpMeetingsMember.name,
        )
    }
}
