/*
 * Re-posts the group call foreground notification after the current member's role changes. It
 * suspends for the first emitted meeting title and takes the start time from the meetings client,
 * else the server time, else the device clock. It uses the repository's theme color, or a fallback
 * resource color.
 */
package com.zoho.rtcp_ui.groupcall.data

import androidx.core.content.ContextCompat
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.domain.toUiEntity
import com.zoho.rtcp_ui.notification.ZohoCallsNotificationUtil
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import kotlinx.coroutines.flow.first

internal suspend fun MeetingRepository.notifyCurrentMemberRole(role: MemberRole?) {
    // Nothing to show without a role or a running MeetingService.
    if (role == null) return
    // The service also gives the Context for the fallback color lookup.
    val service = MeetingService.sharedInstance ?: return

    // Posts the group call foreground notification again, now carrying the new role.
    ZohoCallsNotificationUtil.startGroupCallForegroundNotification(
        service,
        RTCPMeetingsClient.instance().getMeetingTitle().data?.first(),
        RTCPMeetingsClient.instance().getMeetingStartTime().data
            ?: RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.serverTimeInMillis
            ?: System.currentTimeMillis(),
        role.toUiEntity(),
        getThemeColor() ?: ContextCompat.getColor(service, R.color.ripple_color),
        false
    )
}
