/*
 * Draws the current user's avatar as a square centred in a BoxWithConstraints, sized to the box's
 * smaller side. The configurations are read again on each recomposition, and nothing is drawn
 * while they are null.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.getOriginalUserIdFromRTCPUserId
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations

@Composable
internal fun MeetingUserBox(
    scope: BoxWithConstraintsScope,
    currentConfigurations: () -> RTCPMeetingsConfigurations?
) {
    // Both userId lookups use !!, so configurations with a null userId throw here. The member's
    // userId is the original ID derived from the RTCP one, and rtcpUserId keeps the raw value.
    currentConfigurations()?.let {
        // The side is min(maxWidth, maxHeight): for example, 300×200 dp constraints give a 200×200
        // dp box whose image is cropped and not drawn as a thumbnail.
        MeetingUserDp(
            RTCPMeetingsMember(
                userId = it.userId?.let { userId ->
                    userId.getOriginalUserIdFromRTCPUserId()
                }!!,
                rtcpUserId = it.userId!!,
                name = it.username
            ), modifier = with(scope){Modifier.requiredSize(
                Dp(maxWidth.value.coerceAtMost(maxHeight.value)),
                Dp(maxWidth.value.coerceAtMost(maxHeight.value))
            ).align(Alignment.Center)},
            contentScale = ContentScale.Crop,
            thumbnail = false)
    }
}
