/*
 * Shows a stage member's picture as the largest square that fits the available box, centered and
 * cropped to fill it.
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

@Composable
internal fun BoxWithConstraintsScope.StageMemberPipContent(stageMember: RTCPMeetingsMember) {
    val pipWidth = maxWidth.value
    val pipHeight = maxHeight.value
    // Using the smaller side keeps the square inside the box, so 200 by 120 dp constraints give a
    // 120 dp square.
    val pipSize = pipWidth.coerceAtMost(pipHeight).dp
    MeetingUserDp(
        rtcpMeetingsMember = stageMember.toUiEntity(),
        modifier = Modifier
            .requiredSize(pipSize, pipSize)
            .align(Alignment.Center),
        contentScale = ContentScale.Crop
    )
}
