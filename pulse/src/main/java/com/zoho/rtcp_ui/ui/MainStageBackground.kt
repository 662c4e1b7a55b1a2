/*
 * Draws the main stage backdrop: a full-size box with rounded 8 dp corners, filled with the stage
 * background colour, that shows the main stage member's picture centred as a square. Any tap on it
 * calls the show-controls callback. The member is read from shared state, so giving that state a
 * new value redraws the picture.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.domain.toUiEntity
import com.zoho.rtcp_ui.ui.theme.stageUserBg
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

@Composable
private fun MainStageBackground(
    mainStageMember: MutableState<RTCPMeetingsMember>,
    showControlsAction: () -> Unit
) {
    BoxWithConstraints(
        modifier = Modifier
            .pointerInput(Unit) {
                // The trailing lambda is the onTap handler, so only a finished tap calls it.
                // Keying pointerInput on Unit keeps one gesture handler instead of restarting it
                // on each recomposition.
                detectTapGestures { showControlsAction() }
            }
            .fillMaxSize()
            .clip(RoundedCornerShape(8.dp))
            .background(stageUserBg),
        contentAlignment = Alignment.Center
    ) {
        // Square sized by the smaller side of the available space
        val size = maxWidth.value.coerceAtMost(maxHeight.value).dp
        // With 400 x 300 dp available, size is 300 dp, so the picture is 300 x 300 dp and Crop
        // fills that square, trimming whatever overflows.
        MeetingUserDp(
            rtcpMeetingsMember = mainStageMember.value.toUiEntity(),
            modifier = Modifier
                .requiredSize(size, size)
                .align(Alignment.Center),
            contentScale = ContentScale.Crop,
            thumbnail = false
        )
    }
}
