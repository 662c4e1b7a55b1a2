/*
 * Draws a meeting member's picture as a centered square. The square's side is the smaller of the
 * caller's width and the box's own maximum height.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.zoho.rtcp_ui.domain.toUiEntity
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

/**
 * Must run inside a BoxWithConstraints, because align and maxHeight come from that scope.
 */
@Composable
internal fun BoxWithConstraintsScope.SubStageMemberContent(
    stageMember: RTCPMeetingsMember,
    maxWidth: Float
) {
    // The maxWidth parameter shadows the scope's own, but height comes from the constraints; 200
    // and 150 give 150 dp.
    val subStageMemberSize = maxWidth.coerceAtMost(maxHeight.value).dp
    // requiredSize keeps the picture square even if the parent's constraints are tighter, and Crop
    // fills it without stretching.
    MeetingUserDp(
        rtcpMeetingsMember = stageMember.toUiEntity(),
        modifier = Modifier
            .requiredSize(subStageMemberSize, subStageMemberSize)
            .align(Alignment.Center),
        contentScale = ContentScale.Crop
    )
}
