/*
 * Overlays a status on the main stage, chosen from the current member and the screen-share
 * reconnecting flag. A screen-share view that is reconnecting gets a full-size, translucent dark
 * layer with a centred spinner. Failing that, a spotlighted member whose role is NONE gets a small
 * rounded dark label with the waiting-for-user text. In every other case nothing is drawn. As an
 * extension on AnimatedVisibilityScope, it can only be called inside an animated visibility
 * content block.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.ui.theme.darkBackground
import com.zoho.rtcp_ui.ui.theme.labelLarge
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

@Composable
private fun AnimatedVisibilityScope.MainStageStatus(
    mainStageMember: MutableState<RTCPMeetingsMember>,
    isScreenShareReconnecting: MutableState<Boolean>
) {
    // This check runs first, so a reconnecting screen-share member who is also spotlighted shows
    // only the spinner.
    if (mainStageMember.value.viewType == ViewType.SCREEN_SHARE && isScreenShareReconnecting.value) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(0.8f)
                .background(color = darkBackground),
            contentAlignment = Alignment.Center
        ) {
            CircularInfiniteProgressBar(
                Modifier.size(25.dp),
                lightOnPrimary, true
            )
        }
    } else if (mainStageMember.value.isInSpotlight && mainStageMember.value.role == MemberRole.NONE) {
        // alpha comes before background, so the pill and its text are both drawn at 80% opacity.
        // padding comes after background, so the 10 x 5 dp inset lies inside the dark pill, and
        // wrapContentSize lets the pill shrink to fit the text.
        Box(
            modifier = Modifier
                .wrapContentSize()
                .alpha(0.8f)
                .background(
                    darkBackground,
                    RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // maxLines caps long text at two lines, keeping the label compact over the stage.
            Text(
                text = stringResource(id = R.string.meeting_waiting_for_user),
                style = labelLarge,
                color = lightOnPrimary,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
        }
    }
}
