package com.zoho.rtcp_ui.ui

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.ui.theme.bodyMedium
import com.zoho.rtcp_ui.ui.theme.darkOnSurfaceVariant
import com.zoho.rtcp_ui.ui.theme.labelLarge
import com.zoho.rtcp_ui.ui.theme.lightOnBackground
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcp_ui.ui.theme.titleLarge
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun HostAloneScreen(
    activity: State<Activity>,
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    coroutineScope: CoroutineScope,
    themeColor: Color,
    modifier: Modifier = Modifier,
    mainStageMember: MutableState<RTCPMeetingsMember>,
    maxWidth: Float,
    maxHeight: Float,
    showControlsAction: () -> Unit,
    audioOnlyMeeting: Boolean,
    orientation: MutableState<Int>,
    hadParticipantsJoined: MutableState<Boolean>,
    mirrorVideo: MutableState<Boolean>,
    action: MeetingAction?,
) {
    // When an allowed action is present, the caller's modifier is used as given. Otherwise system
    // bar padding is added, so the player stays clear of the status and navigation bars.
    Column(
        modifier = if (action != null && action.allowAction()) modifier else modifier.then(Modifier.systemBarsPadding()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Remembered inside this Column, so the flag survives recomposition. MainStagePlayer
        // receives it to track whether the video has rendered.
        val videoPlayerRendered = remember { mutableStateOf(false) }
        MainStagePlayer(currentConfigurations, mainStageMember, maxWidth, maxHeight, orientation, showControlsAction, audioOnlyMeeting, mirrorVideo, videoPlayerRendered, themeColor)

        if (action != null && action.allowAction()) {
            Spacer(modifier = Modifier.height(30.dp))
            // A null configuration counts as not allowed, which hides the whole invite prompt.
            val allowMuteUnMuteAllAction = currentConfigurations()?.isMuteUnMuteAllActionAllowed() ?: false
            // The prompt shows only while no other participant has joined. It disappears once
            // hadParticipantsJoined turns true.
            if (allowMuteUnMuteAllAction && hadParticipantsJoined.value.not()) {
                Text(text = stringResource(R.string.meeting_only_one_here_text),
                    modifier = Modifier.padding(horizontal = 24.dp),
                    color = lightOnPrimary,
                    textAlign = TextAlign.Center,
                    style = titleLarge,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = stringResource(R.string.meeting_share_link_and_ask_join_text),
                    modifier = Modifier.padding(horizontal = 72.dp),
                    color = darkOnSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = bodyMedium,
                )
                Spacer(modifier = Modifier.height(24.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Button(
                        modifier = Modifier.requiredHeight(48.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = lightOnBackground, contentColor = themeColor),
                        border = BorderStroke(1.dp, themeColor),
                        shape = RoundedCornerShape(24.dp),
                        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
                        onClick = {
                            coroutineScope.launch(Dispatchers.IO) {
                                // Runs on Dispatchers.IO, off the main thread. The activity is
                                // passed as State, so the current value is read when the invite
                                // runs rather than when the button was composed. The action is a
                                // non-null parameter here because of the enclosing null check.
                                inviteParticipants(action, activity)
                            }
                        },
                    ) {
                        // The icon and the label both come from the action, so the button follows
                        // whatever action the caller supplies.
                        Icon(painterResource(id = action.getIconDrawableResId), "add participant", modifier = Modifier.size(16.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(action.name, color = themeColor, style = labelLarge)
                    }
                }
            }
        }
    }
}
