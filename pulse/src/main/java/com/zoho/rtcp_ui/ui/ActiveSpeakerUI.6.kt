package com.zoho.rtcp_ui.ui

import android.content.res.Configuration
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

// Meeting stage members screen: shows the main stage player when one is available and, in portrait,
// either the single stage member on a main stage player or a wrapping row of substage players.
@Composable
fun MeetingStageMembersScreen(
    currentConfigurations: () -> RTCPMeetingsConfigurations,
    modifier: Modifier = Modifier,
    mainStageMember: MutableState<RTCPMeetingsMember?>,
    stageMembersList: MutableState<LinkedHashMap<String, RTCPMeetingsMember>>,
    showControlsAction: () -> Unit,
    maxWidth: Float,
    maxHeight: Float,
    audioOnlyMeeting: Boolean,
    orientation: MutableState<Int>,
    mirrorVideo : MutableState<Boolean>,
    isScreenShareReconnecting : MutableState<Boolean>,
    mainStageAvailable : MutableState<Boolean>,
    screenSharerId : MutableState<String>,
    themeColor: Color
) {

    Log.d("UIRecomposition", "recomposition in MeetingStageMembersScreen ")

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        if (mainStageAvailable.value) {
            // Keyed on the current main stage member, so a new holder is built only when that
            // member changes; a null member falls back to a default RTCPMeetingsMember so the
            // player always gets a non-null value.
            val mainStagePlayerHolder = remember(mainStageMember.value) { mutableStateOf(mainStageMember.value ?: RTCPMeetingsMember()) }
            MainStagePlayer(currentConfigurations, mainStagePlayerHolder, maxWidth, maxHeight, orientation, showControlsAction, audioOnlyMeeting, mirrorVideo, isScreenShareReconnecting, themeColor)
            Spacer(modifier = Modifier.height(4.dp))
        }
        if (orientation.value == Configuration.ORIENTATION_PORTRAIT) {
            if (mainStageAvailable.value && stageMembersList.value.size == 1) {
                // first() cannot throw here because the map holds exactly one entry. The holder is
                // keyed on the map instance, so in-place edits to the same map do not refresh it.
                val mainStagePlayerHolder = remember(stageMembersList.value) { mutableStateOf<RTCPMeetingsMember>(stageMembersList.value.values.first()) }
                MainStagePlayer(currentConfigurations, mainStagePlayerHolder, maxWidth, maxHeight, orientation, showControlsAction, audioOnlyMeeting, mirrorVideo, isScreenShareReconnecting, themeColor)
            } else {
                // Gaps scale with the available size: a 360 width gives 4dp between tiles, a 640
                // height gives 4dp between rows.
                FlowRow(
                    mainAxisAlignment = MainAxisAlignment.Center,
                    mainAxisSpacing = (maxWidth / 90).dp,
                    crossAxisSpacing = (maxHeight / 160).dp
                ) {
                    // LinkedHashMap keeps insertion order, so tiles appear in the order members
                    // were added.
                    stageMembersList.value.forEach { (_, value) ->
                        val isSharingMember = remember(screenSharerId.value) {mutableStateOf(value.rtcpUserId == screenSharerId.value)}
                        SubStagePlayer(currentConfigurations, value, maxWidth, themeColor, showControlsAction, audioOnlyMeeting, mirrorVideo, isSharingMember)
                    }
                }
            }
        }
    }
}
