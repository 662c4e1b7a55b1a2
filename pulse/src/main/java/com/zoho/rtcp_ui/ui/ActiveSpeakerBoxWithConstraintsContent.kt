/*
 * Lays out the active speaker view inside a BoxWithConstraints. One of two stage composables fills
 * the centre, the local picture-in-picture may follow, and the top bar with controls comes last,
 * so in the box it is drawn above the others. Nearly every input is a MutableState or a callback
 * passed straight through, so the child screens read and write the state the caller owns; this
 * function reads only a few of them to choose what to show. The box's maxWidth and maxHeight go
 * down to the children so they size themselves against the space available.
 */
package com.zoho.rtcp_ui.ui

import android.app.Activity
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.zoho.rtcp_ui.groupcall.actions.meeting.InviteAction
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import kotlinx.coroutines.CoroutineScope

/**
 * Content of a BoxWithConstraints. It shows either the host-alone screen or the stage members
 * screen, then the local picture-in-picture when it applies, and always the top bar and controls.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalPermissionsApi::class)
@Composable
internal fun BoxWithConstraintsScope.ActiveSpeakerBoxWithConstraintsContent(
    stagePlayers: MutableState<LinkedHashMap<String, RTCPMeetingsMember>>,
    hasMainStagePlayerState: MutableState<Boolean>,
    meetingActions: MutableState<List<MeetingAction>>,
    mainStagePlayer: MutableState<RTCPMeetingsMember?>,
    activity: State<Activity>,
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    scope: CoroutineScope,
    themeColor: Color,
    showControlsAction: () -> Unit,
    audioOnlyMeeting: Boolean,
    screenOrientation: MutableState<Int>,
    hadParticipantsJoined: MutableState<Boolean>,
    mirrorVideo: MutableState<Boolean>,
    isScreenShareReconnecting: MutableState<Boolean>,
    shouldShowScreenSharePlayer: MutableState<String?>,
    showLocalUserInPip: MutableState<Boolean>,
    localStagePlayer: MutableState<RTCPMeetingsMember?>,
    showScrim: MutableState<Boolean>,
    notifyJoinRequest: MutableState<Boolean>,
    meetingTitle: MutableState<String>,
    meetingTimer: MutableState<String>,
    participantsCount: MutableState<Int>,
    joinRequestCount: MutableState<Int>,
    selectedAudioSource: MutableState<AudioSource>,
    micMuted: MutableState<Boolean>,
    camMuted: MutableState<Boolean>,
    showLeaveConfirmationDialog: MutableState<Boolean>,
    endCallAction: () -> Unit,
    multiplePermissionsState: MultiplePermissionsState,
    showRationale: MutableState<PermissionsRationale>,
    updateCameraAction: () -> Unit,
    updateMicAction: () -> Unit,
    navController: NavController?,
    showRecordingIndicator: MutableState<Boolean>,
    muteAllSnackBarVisibleState: MutableState<Boolean>,
    unMuteAllSnackBarVisibleState: MutableState<Boolean>,
    unMuteRestrictSnackBarVisibleState: MutableState<Boolean>,
    allowUnMuteSnackBarVisibleState: MutableState<Boolean>,
    assignedAsHostSnackBarVisibleState: MutableState<Boolean>,
    assignedAsCoHostSnackBarVisibleState: MutableState<Boolean>,
    removedAsCoHostSnackBarVisibleState: MutableState<Boolean>,
    recordingSnackBarState: MutableState<RecordingNotifierData?>,
    durationExpiryBannerSnackBarState: MutableState<ExpiryDurationRemainsData?>,
    showDurationExpiryAlertState: MutableState<Boolean>,
    isAudioReconnecting: MutableState<Boolean>,
    isNetworkConnected: MutableState<Boolean>,
    dismissMuteAllSnackBar: () -> Unit,
    dismissUnMuteAllSnackBar: () -> Unit,
    dismissUnMuteRestrictSnackBar: () -> Unit,
    dismissAllowUnMuteSnackBar: () -> Unit,
    dismissAssignedAsHostSnackBar: () -> Unit,
    dismissAssignedAsCoHostSnackBar: () -> Unit,
    dismissRemovedAsCoHostSnackBar: () -> Unit,
    dismissRecordingNotifierSnackBar: () -> Unit,
    dismissDurationExpiryBannerSnackBar: () -> Unit,
    askConfirmationBeforeLeave: () -> Boolean,
    rotateCam: () -> Unit,
    showEndCallSheetState: ModalBottomSheetState,
    showMoreButton: MutableState<Boolean>,
    moreOptionsBottomSheetState: ModalBottomSheetState,
    selectAudioSheetState: ModalBottomSheetState,
) {
    // Only an empty stage while the main stage is available shows the host-alone screen. Every
    // other case, including an empty stage with no main stage, goes to the stage members screen.
    if (stagePlayers.value.isEmpty() && hasMainStagePlayerState.value) {
        // Remembered copy of the actions, refreshed whenever the list changes
        val actions = remember(meetingActions.value) { meetingActions.value }
        // A new state is made each time mainStagePlayer changes. A null player becomes an empty
        // RTCPMeetingsMember(), so the screen never sees null.
        val mainStageMember = remember(mainStagePlayer.value) {
            // HostAloneScreen gets this remembered state rather than mainStagePlayer itself, so
            // anything it writes into it is replaced at the next player change.
            mutableStateOf(mainStagePlayer.value ?: RTCPMeetingsMember())
        }
        // Arguments are positional, so their order must match HostAloneScreen's parameters; the
        // last one is the chosen invite action or null.
        HostAloneScreen(
            activity,
            currentConfigurations,
            scope,
            themeColor,
            Modifier.align(Alignment.Center),
            mainStageMember,
            maxWidth,
            maxHeight,
            showControlsAction,
            audioOnlyMeeting,
            screenOrientation,
            hadParticipantsJoined,
            mirrorVideo,
            actions.filterIsInstance<InviteAction>().let {
                // The invite action is passed only when the first InviteAction allows it.
                // Otherwise null is passed, even if a later InviteAction would allow it.
                if (it.isNotEmpty() && it.first().allowAction()) it.first() else null
            }
        )
    } else {
        // Gets the caller's MutableStates directly, not remembered copies, so it sees and can
        // change the same state the caller holds.
        MeetingStageMembersScreen(
            currentConfigurations,
            Modifier.align(Alignment.Center),
            mainStagePlayer,
            stagePlayers,
            showControlsAction,
            maxWidth,
            maxHeight,
            audioOnlyMeeting,
            screenOrientation,
            mirrorVideo,
            isScreenShareReconnecting,
            hasMainStagePlayerState,
            shouldShowScreenSharePlayer,
            themeColor
        )
    }

    // PiP needs all three: the flag true, a meeting that is not audio-only, and the local
    // player's video enabled. A null player hides it.
    if (showLocalUserInPip.value && audioOnlyMeeting.not() && localStagePlayer.value?.videoEnabled == true) {
        // Whether the local user is the one sharing the screen, refreshed when the sharer changes
        val isLocalUserSharing = remember(shouldShowScreenSharePlayer.value) {
            // Computed once for each sharer value; if the local player changes while the sharer
            // stays the same, this flag is not recomputed.
            mutableStateOf(localStagePlayer.value?.rtcpUserId == shouldShowScreenSharePlayer.value)
        }
        // Comes after the stage in the box, so it is drawn on top of it.
        ShowLocalUserPipUI(localStagePlayer, maxWidth, maxHeight, showControlsAction, mirrorVideo, isLocalUserSharing)
    }

    // One of three control placements, all handed to TopBarAndControls; this one spans the full
    // width and sits 80 dp above the bottom edge.
    val controlsInvisible = Modifier
        .padding(bottom = 80.dp)
        .fillMaxWidth()
        .align(Alignment.BottomCenter)
    // Fixed at 80 dp tall with 16 dp padding applied inside that height, leaving 80 − 2 × 16 = 48
    // dp for content, centred at the bottom.
    val controlsInvisibleWithMoreOption = Modifier
        .height(80.dp)
        .padding(16.dp)
        .align(Alignment.BottomCenter)
    // Pinned to the bottom-right corner, 16 dp from each side and 80 dp from the bottom, sized by
    // its own content.
    val controlsVisibleWithMoreOption = Modifier
        .padding(start = 16.dp, end = 16.dp, bottom = 80.dp)
        .align(Alignment.BottomEnd)

    // The permission actions are rebuilt only when one of their inputs changes, so
    // TopBarAndControls gets an equal callback otherwise.
    val cameraPermissionAction = remember(multiplePermissionsState, activity, showRationale, updateCameraAction) {
        // If a caller passes a new updateCameraAction lambda on every recomposition, this action
        // is rebuilt each time as well.
        CameraPermissionAction(multiplePermissionsState, activity, showRationale, updateCameraAction)
    }
    val micPermissionAction = remember(multiplePermissionsState, activity, showRationale, updateMicAction) {
        // Same keys as the camera action, with updateMicAction in place of updateCameraAction.
        MicPermissionAction(multiplePermissionsState, activity, showRationale, updateMicAction)
    }

    // The literal true and !audioOnlyMeeting fill two boolean parameters by position, so an
    // audio-only meeting passes false for the second. SelectAudioSheetAction is built anew on
    // every recomposition, unlike the remembered permission actions.
    TopBarAndControls(
        themeColor,
        currentConfigurations,
        controlsInvisible,
        controlsInvisibleWithMoreOption,
        controlsVisibleWithMoreOption,
        showScrim,
        notifyJoinRequest,
        meetingTitle,
        meetingTimer,
        participantsCount,
        joinRequestCount,
        selectedAudioSource,
        micMuted,
        camMuted,
        showLeaveConfirmationDialog,
        endCallAction,
        cameraPermissionAction,
        micPermissionAction,
        SelectAudioSheetAction(scope, selectAudioSheetState),
        navController,
        true,
        showRecordingIndicator,
        !audioOnlyMeeting,
        screenOrientation,
        muteAllSnackBarVisibleState,
        unMuteAllSnackBarVisibleState,
        unMuteRestrictSnackBarVisibleState,
        allowUnMuteSnackBarVisibleState,
        assignedAsHostSnackBarVisibleState,
        assignedAsCoHostSnackBarVisibleState,
        removedAsCoHostSnackBarVisibleState,
        recordingSnackBarState,
        durationExpiryBannerSnackBarState,
        showDurationExpiryAlertState,
        isAudioReconnecting,
        isNetworkConnected,
        dismissMuteAllSnackBar,
        dismissUnMuteAllSnackBar,
        dismissUnMuteRestrictSnackBar,
        dismissAllowUnMuteSnackBar,
        dismissAssignedAsHostSnackBar,
        dismissAssignedAsCoHostSnackBar,
        dismissRemovedAsCoHostSnackBar,
        dismissRecordingNotifierSnackBar,
        dismissDurationExpiryBannerSnackBar,
        askConfirmationBeforeLeave,
        rotateCam,
        showEndCallSheetState,
        showMoreButton,
        moreOptionsBottomSheetState
    )
}
