package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.util.Log
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.accompanist.permissions.MultiplePermissionsState
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.ui.components.ActiveStageMoreOptionsBottomSheet
import com.zoho.rtcp_ui.ui.components.AudioSelectBottomSheet
import com.zoho.rtcp_ui.ui.theme.bottomSheetBg
import com.zoho.rtcp_ui.ui.theme.darkBackground
import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import kotlinx.coroutines.CoroutineScope
import java.util.LinkedHashMap

/**
 * Active-speaker meeting screen. It shows a loader or the stage, three bottom sheets (audio
 * source, end call, more options) and an optional leave dialog. The caller owns every state holder
 * and sheet state. Here they are only read and passed on, except that the leave dialog's dismiss
 * handlers set showLeaveConfirmationDialog to false.
 */
@Composable
fun ActiveSpeakerUI(
    currentConfigurations: () -> RTCPMeetingsConfigurations,
    themeColor: Color,
    localStagePlayer: MutableState<RTCPMeetingsMember>,
    stagePlayers: MutableState<LinkedHashMap<String, RTCPMeetingsMember>>,
    mainStagePlayer: MutableState<RTCPMeetingsMember>,
    showScrim: MutableState<Boolean>,
    notifyJoinRequest: MutableState<Boolean>,
    showLoader: MutableState<Boolean>,
    isAudioReconnecting: MutableState<Boolean>,
    isScreenShareReconnecting: MutableState<Boolean>,
    isNetworkConnected: MutableState<Boolean>,
    showRecordingIndicator: MutableState<Boolean>,
    meetingTitle: MutableState<String>,
    meetingTimer: MutableState<String>,
    participantsCount: MutableState<Int>,
    joinRequestCount: MutableState<Int>,
    micMuted: MutableState<Boolean>,
    camMuted: MutableState<Boolean>,
    selectedAudioSource: MutableState<AudioSource>,
    bluetoothDeviceName: MutableState<String?>,
    updateCurrentAudioState: (AudioSource) -> Unit,
    endCallAction: () -> Unit,
    showControlsAction: () -> Unit,
    updateMicAction: () -> Unit,
    updateCameraAction: () -> Unit,
    rotateCam: () -> Unit,
    navController: NavController,
    audioOnlyMeeting: Boolean,
    screenOrientation: MutableState<Int>,
    showLocalUserInPip: MutableState<Boolean>,
    hadParticipantsJoined: MutableState<Boolean>,
    mirrorVideo: MutableState<Boolean>,
    selectAudioSheetState: ModalBottomSheetState,
    muteAllSnackBarVisibleState: MutableState<Boolean>,
    unMuteAllSnackBarVisibleState: MutableState<Boolean>,
    unMuteRestrictSnackBarVisibleState: MutableState<Boolean>,
    allowUnMuteSnackBarVisibleState: MutableState<Boolean>,
    assignedAsHostSnackBarVisibleState: MutableState<Boolean>,
    assignedAsCoHostSnackBarVisibleState: MutableState<Boolean>,
    removedAsCoHostSnackBarVisibleState: MutableState<Boolean>,
    recordingSnackBarState: MutableState<RecordingNotifierData>,
    durationExpiryBannerSnackBarState: MutableState<ExpiryDurationRemainsData>,
    showDurationExpiryAlertState: MutableState<Boolean>,
    showMoreButton: MutableState<Boolean>,
    showLeaveConfirmationDialog: MutableState<Boolean>,
    meetingActions: MutableState<List<MeetingAction>>,
    dismissMuteAllSnackBar: () -> Unit,
    dismissUnMuteAllSnackBar: () -> Unit,
    dismissUnMuteRestrictSnackBar: () -> Unit,
    dismissAllowUnMuteSnackBar:()->Unit,
    dismissAssignedAsHostSnackBar: () -> Unit,
    dismissAssignedAsCoHostSnackBar: () -> Unit,
    dismissRemovedAsCoHostSnackBar: () -> Unit,
    dismissRecordingNotifierSnackBar: () -> Unit,
    dismissDurationExpiryBannerSnackBar: () -> Unit,
    askConfirmationBeforeLeave: () -> Boolean,
    showEndCallSheetState: ModalBottomSheetState,
    moreOptionsBottomSheetState: ModalBottomSheetState,
    scope: CoroutineScope,
    multiplePermissionsState: MultiplePermissionsState,
    showRationale: MutableState<PermissionsRationale>
) {

    // The cast needs the composition's context to be an Activity itself; a context wrapped around
    // one makes it throw. rememberUpdatedState keeps one State object whose value tracks the
    // latest Activity, so code holding activityState reads the current instance rather than the
    // one captured on first composition.
    val rememberActivity = rememberUpdatedState(LocalContext.current as Activity)

    // Logs on every run of this function, so it reports each recomposition of this screen.
    Log.d("UIRecomposition", "recomposition in ActiveSpeakerUI ")


    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(darkBackground)
    ) {

        // The box fills the screen, so these are the full available width and height in dp. The
        // loader and the stage are sized from them.
        val boxWidth = maxWidth
        val boxHeight = maxHeight

        // targetState is the showLoader holder itself, not its Boolean. The lambda reads
        // isLoading.value, so which branch shows follows that value each time this content
        // recomposes.
        AnimatedContent(
            targetState = showLoader,
            modifier = Modifier.align(Alignment.Center),
            label = "Stage animation"
        ) { isLoading ->

            if (isLoading.value) {
                ActiveSpeakerStageLoader(boxWidth, boxHeight)
            } else {
                // State holders are passed rather than their values, so reads happen inside
                // ActiveSpeakerStage. A change to one holder recomposes only the places that read
                // it, not this function.
                ActiveSpeakerStage(
                    boxWidth = boxWidth,
                    boxHeight = boxHeight,
                    mainStagePlayer = mainStagePlayer,
                    stagePlayers = stagePlayers,
                    showControlsAction = showControlsAction,
                    meetingActions = meetingActions,
                    activityState = rememberActivity,
                    currentConfigurations = currentConfigurations,
                    scope = scope,
                    themeColor = themeColor,
                    audioOnlyMeeting = audioOnlyMeeting,
                    screenOrientation = screenOrientation,
                    hadParticipantsJoined = hadParticipantsJoined,
                    mirrorVideo = mirrorVideo,
                    isScreenShareReconnecting = isScreenShareReconnecting,
                    showLocalUserInPip = showLocalUserInPip,
                    showScrim = showScrim,
                    localStagePlayer = localStagePlayer,
                    notifyJoinRequest = notifyJoinRequest,
                    joinRequestCount = joinRequestCount,
                    meetingTitle = meetingTitle,
                    micMuted = micMuted,
                    meetingTimer = meetingTimer,
                    camMuted = camMuted,
                    participantsCount = participantsCount,
                    selectedAudioSource = selectedAudioSource,
                    showLeaveConfirmationDialog = showLeaveConfirmationDialog,
                    updateMicAction = updateMicAction,
                    updateCameraAction = updateCameraAction,
                    multiplePermissionsState = multiplePermissionsState,
                    showRationale = showRationale,
                    endCallAction = endCallAction,
                    navController = navController,
                    showRecordingIndicator = showRecordingIndicator,
                    muteAllSnackBarVisibleState = muteAllSnackBarVisibleState,
                    unMuteAllSnackBarVisibleState = unMuteAllSnackBarVisibleState,
                    unMuteRestrictSnackBarVisibleState = unMuteRestrictSnackBarVisibleState,
                    allowUnMuteSnackBarVisibleState = allowUnMuteSnackBarVisibleState,
                    assignedAsHostSnackBarVisibleState = assignedAsHostSnackBarVisibleState,
                    assignedAsCoHostSnackBarVisibleState = assignedAsCoHostSnackBarVisibleState,
                    removedAsCoHostSnackBarVisibleState = removedAsCoHostSnackBarVisibleState,
                    recordingSnackBarState = recordingSnackBarState,
                    durationExpiryBannerSnackBarState = durationExpiryBannerSnackBarState,
                    showDurationExpiryAlertState = showDurationExpiryAlertState,
                    isAudioReconnecting = isAudioReconnecting,
                    isNetworkConnected = isNetworkConnected,
                    dismissMuteAllSnackBar = dismissMuteAllSnackBar,
                    dismissUnMuteAllSnackBar = dismissUnMuteAllSnackBar,
                    dismissUnMuteRestrictSnackBar = dismissUnMuteRestrictSnackBar,
                    dismissAllowUnMuteSnackBar = dismissAllowUnMuteSnackBar,
                    dismissAssignedAsHostSnackBar = dismissAssignedAsHostSnackBar,
                    dismissAssignedAsCoHostSnackBar = dismissAssignedAsCoHostSnackBar,
                    dismissRemovedAsCoHostSnackBar = dismissRemovedAsCoHostSnackBar,
                    dismissRecordingNotifierSnackBar = dismissRecordingNotifierSnackBar,
                    dismissDurationExpiryBannerSnackBar = dismissDurationExpiryBannerSnackBar,
                    askConfirmationBeforeLeave = askConfirmationBeforeLeave,
                    rotateCam = rotateCam,
                    showEndCallSheetState = showEndCallSheetState,
                    showMoreButton = showMoreButton,
                    moreOptionsBottomSheetState = moreOptionsBottomSheetState,
                    selectAudioSheetState = selectAudioSheetState
                )

            }

        }
    }

    // Each sheet layout has empty content and only hosts its sheet; nothing here opens it.
    // Visibility follows the passed ModalBottomSheetState, which the stage also receives. All
    // three are emitted after the stage box, so they come later in the caller's layout.
    ModalBottomSheetLayout(
        sheetContent = {
            AudioSelectBottomSheet(themeColor = themeColor,
                selectedAudioSource = selectedAudioSource,
                bluetoothDeviceName = bluetoothDeviceName,
                audioSourceSelectCallback = audioSelectCallback(
                    scope,
                    selectAudioSheetState,
                    updateCurrentAudioState
                )
            )
        },
        sheetState = selectAudioSheetState,
        sheetShape = RoundedCornerShape(
            topStart = 12.dp,
            topEnd = 12.dp,
        )
    ) {
    }


    // The end-call sheet gets its own state, scope and navController so its handlers can act on
    // the sheet and navigate. askConfirmationBeforeLeave and showLeaveConfirmationDialog go only
    // to onEndCall, so only that path can raise the leave dialog below.
    ModalBottomSheetLayout(
        sheetContent = {
            EndCallBottomSheet(
                onLeaveCall = endCallSheetAction(scope, showEndCallSheetState, navController),
                onEndCall = endCallConfirmAction(
                    askConfirmationBeforeLeave,
                    scope,
                    endCallAction,
                    showEndCallSheetState,
                    showLeaveConfirmationDialog
                )
            )
        },
        sheetState = showEndCallSheetState,
        sheetShape = RoundedCornerShape(
            topStart = 12.dp,
            topEnd = 12.dp,
        ),
        sheetBackgroundColor = bottomSheetBg,
        ) {
    }

    // This sheet shares activityState, meetingActions, joinRequestCount and showRecordingIndicator
    // with the stage, so both show the same values.
    ModalBottomSheetLayout(
        sheetContent = {
            ActiveStageMoreOptionsBottomSheet(
                activityState = rememberActivity,
                scope = scope,
                moreOptionsBottomSheetState = moreOptionsBottomSheetState,
                meetingActions = meetingActions,
                joinRequestCount = joinRequestCount,
                showRecordingIndicator = showRecordingIndicator
            )
        },
        sheetState = moreOptionsBottomSheetState,
        sheetShape = RoundedCornerShape(
            topStart = 12.dp,
            topEnd = 12.dp,
        ),
        sheetBackgroundColor = bottomSheetBg,

        ) {
    }



    // The dialog is in the composition only while the flag is true. Both dismiss paths clear the
    // flag, which removes the dialog on the next recomposition. endCallAction is passed through
    // unchanged.
    if (showLeaveConfirmationDialog.value)
        AskConfirmationBeforeLeaveDialog(
            currentConfigurations = currentConfigurations,
            dismissLeaveDialog = { showLeaveConfirmationDialog.value = false },
            endCallAction = endCallAction,
            dismissLeaveDialogOnBack = {
                showLeaveConfirmationDialog.value = false
            }
        )

}
