/*
 * Starts a chat from the activity with one meeting member, identified only by that member's user
 * id.
 */
package com.zoho.zohopulse.main.event

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember

internal class StartChatTask(
    private val activity: BroadcastRedirectActivity,
    private val rtcpMeetingsMember: RTCPMeetingsMember,
) {

    fun execute() {
        activity.startChatWithUser(rtcpMeetingsMember.userId)
    }
}
