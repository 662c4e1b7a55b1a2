/*
 * Builds the Compose content of two call-screen bottom sheets: a list of meeting actions for a
 * "more options" sheet, and an audio-route picker offering Bluetooth, earpiece and speaker. The
 * actions sheet renders one BottomSheetControlOption per MeetingAction that allows its primary or
 * alternate action. A tap first hides the sheet on the main thread and then runs the action from a
 * coroutine on the IO dispatcher. The audio sheet draws each route with SelectableOption and
 * passes taps to updateCurrentAudioState. It never writes selectedAudioSource, so the caller must
 * update that state for the check mark to move.
 */
package com.zoho.rtcp_ui.ui.components

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneInTalk
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material.icons.rounded.Bluetooth
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.groupcall.actions.meeting.WaitingRoomAction
import com.zoho.rtcp_ui.ui.BottomSheetControlOption
import com.zoho.rtcp_ui.ui.theme.bottomSheetBg
import com.zoho.rtcp_ui.ui.theme.darkOnSurfaceVariant
import com.zoho.rtcp_ui.ui.theme.darkSurface
import com.zoho.rtcp_ui.ui.theme.forthSubStageUserBg
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcplatform.audiomanager.AudioSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * recordingState is only read to subscribe this composable, and requestCount feeds the badge on
 * the waiting-room entry; neither is written here.
 */
@Composable
fun ActiveStageMoreOptionsBottomSheet(
    activity: State<Activity>,
    scope: CoroutineScope,
    moreOptionsBottomSheetState: ModalBottomSheetState,
    meetingActions: MutableState<List<MeetingAction>>,
    requestCount: MutableState<Int>,
    recordingState: MutableState<Boolean>
) {

    Column(
        modifier = Modifier
            .padding(top = 12.dp, bottom = 8.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        //This will ensure to trigger the recomposition on recording start/ stop
        recordingState.value

        // Keyed on the list instance, so a new list assigned to meetingActions recomputes the
        // entries, while mutating the same list in place would not.
        val moreOptions = remember(meetingActions.value) { meetingActions.value }

        // handle to find alternate action taken place or not
        val findAlternateState = remember { mutableStateOf(true) }

        // An action with neither allowAction nor allowAlternateAction true is left out of the
        // sheet entirely.
        moreOptions.forEach { action ->
            if (action.allowAction() || action.allowAlternateAction()) {

                // The alternate icon is used only when all three hold: findAlternateState is true,
                // the action allows its alternate, and an alternate icon exists. For example, an
                // alternate-allowed action with a null alternate icon still shows its primary
                // icon.
                val iconResId =
                    if (!findAlternateState.value || !action.allowAlternateAction() || action.getAlternateIconDrawableResId == null) action.getIconDrawableResId
                    else action.getAlternateIconDrawableResId!!

                // Same rule as the icon: alternateName appears only when the flag is set, the
                // alternate is allowed and the name is non-null; otherwise name is shown.
                val actionName =
                    if (findAlternateState.value && action.allowAlternateAction() && action.alternateName != null) action.alternateName!!
                    else action.name

                BottomSheetControlOption(
                    painterResource(id = iconResId),
                    actionName,
                    {
                        // hide() animates the sheet and must run on Main, hence withContext.
                        // Because it suspends until the hide finishes, the action starts only
                        // after the sheet is closed.
                        scope.launch (Dispatchers.IO) {
                            withContext(Dispatchers.Main) {
                                moreOptionsBottomSheetState.hide()
                            }
                            // Permissions are read again at tap time rather than taken from
                            // composition. An allowed alternate always wins, whatever allowAction
                            // returns, and the primary runs only if it is still allowed.
                            if (!action.allowAlternateAction()) {
                                if (action.allowAction()) {
                                    action.action(activity.value)
                                    findAlternateState.value = true
                                }
                            } else {
                                action.alternateAction(activity.value)
                                findAlternateState.value = true
                            }
                        }
                    },
                    notifyText = if (action is WaitingRoomAction && requestCount.value > 0) requestCount.value.toString() else "",
                    contentColor = darkOnSurfaceVariant
                )
            }
        }
    }
}

/**
 * Rows reflect selectedAudioSource by subtype. The Bluetooth row is labelled with the device name
 * rather than a string resource.
 */
@Composable
fun AudioSelectBottomSheet(
    themeColor: Color,
    selectedAudioSource: MutableState<AudioSource>,
    bluetoothDeviceName: MutableState<String>,
    updateCurrentAudioState: (AudioSource) -> Unit
) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(bottomSheetBg)
            .padding(
                rememberInsetsPaddingValues(
                    insets = WindowInsets.navigationBars,
                    applyBottom = true,
                    additionalTop = 12.dp,
                    additionalBottom = 8.dp
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // An empty device name hides the Bluetooth row, so no Bluetooth choice is offered until a
        // name is set.
        if (bluetoothDeviceName.value.isNotEmpty()) {
            SelectableOption(
                themeColor = themeColor,
                icon = Icons.Rounded.Bluetooth,
                selected = selectedAudioSource.value is AudioSource.BLUETOOTH,
                optionName = bluetoothDeviceName.value
            ) {
                // A fresh instance is created on each tap. Selection is checked with `is`, so it
                // depends only on the subtype, not on instance identity or equality.
                updateCurrentAudioState(AudioSource.BLUETOOTH())
            }
        }

        // The earpiece route is always offered, labelled with the microphone string.
        SelectableOption(
            themeColor = themeColor,
            icon = Icons.Filled.PhoneInTalk,
            selected = selectedAudioSource.value is AudioSource.EARPIECE,
            optionName = stringResource(id = R.string.meeting_microphone_text)
        ) {
            updateCurrentAudioState(AudioSource.EARPIECE())
        }

        SelectableOption(
            themeColor = themeColor,
            icon = Icons.Rounded.VolumeUp,
            selected = selectedAudioSource.value is AudioSource.SPEAKER,
            optionName = stringResource(id = R.string.meeting_speaker_text)
        ) {
            updateCurrentAudioState(AudioSource.SPEAKER())
        }
    }
}

/**
 * Draws one full-width, 56dp-tall tappable row: a circular icon, the label and, when selected, a
 * trailing check mark.
 */
@Composable
fun SelectableOption(
    themeColor: Color,
    icon: ImageVector,
    selected: Boolean,
    optionName: String,
    clickAction: () -> Unit
) {
    // clickable comes before padding, so the whole 56dp row, padding included, responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable {
                clickAction()
            }
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selected rows get a darkSurface circle with lightOnPrimary content. Unselected rows swap
        // both colours, and the icon and label share the same tint.
        var circleBgColor = darkSurface
        var contentColor = lightOnPrimary
        if (!selected) {
            circleBgColor = forthSubStageUserBg
            contentColor = darkOnSurfaceVariant
        }
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(circleBgColor, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "$optionName icon",
                modifier = Modifier.size(16.dp),
                tint = contentColor
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // The label is the only weighted child, so it fills the remaining width and pushes the
        // check mark to the far end. The factor 2f acts the same as 1f here.
        Text(
            text = optionName,
            modifier = Modifier.weight(2f),
            color = contentColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.15.sp
        )
        // Only the check mark uses themeColor, so the caller's accent appears only on the selected
        // row.
        if (selected) {
            Icon(
                Icons.Outlined.Done,
                contentDescription = "Selected icon",
                modifier = Modifier.size(24.dp),
                tint = themeColor
            )
        }
    }
}
