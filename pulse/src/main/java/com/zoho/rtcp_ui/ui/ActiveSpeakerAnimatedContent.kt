/*
 * Draws the active-speaker meeting stage. It shows a centred spinner while a loading flag is set,
 * and otherwise shows a full-size, tappable box that hosts ActiveSpeakerBoxWithConstraintsContent.
 * The caller builds the class inside its own BoxWithConstraints, because the spinner is placed
 * with that scope, and then calls invoke from an animated-visibility scope together with the
 * loading flag. Along the way, invoke derives two states of its own: whether the main stage holds
 * a member, and the user id of a screen-sharing member. Both are remembered with boolean keys so
 * they are rebuilt only when those conditions change. The file-level opt-in lets the experimental
 * accompanist MultiplePermissionsState type be used here.
 */
@file:OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)

package com.zoho.rtcp_ui.ui

import android.app.Activity
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.navigation.NavController
import com.google.accompanist.permissions.MultiplePermissionsState
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the meeting states, callbacks and sheet states for the active-speaker stage and passes
 * them unchanged to ActiveSpeakerBoxWithConstraintsContent. The only state it creates itself is
 * what invoke remembers.
 */
internal class ActiveSpeakerAnimatedContent(
    private val boxWithConstraintsScope: BoxWithConstraintsScope,
    private val mainStagePlayer: MutableState<RTCPMeetingsMember?>,
    private val stagePlayers: MutableState<LinkedHashMap<String, RTCPMeetingsMember>>,
    private val showControlsAction :()->Unit,
    private val meetingActions: MutableState<List<MeetingAction>>,
    private val activity: State<Activity>,
    private val currentConfigurations:()->RTCPMeetingsConfigurations?,
    private val scope: CoroutineScope,
    private val themeColor: Color,
    private val audioOnlyMeeting: Boolean,
    private val screenOrientation: MutableState<Int>,
    private val hadParticipantsJoined: MutableState<Boolean>,
    private val mirrorVideo: MutableState<Boolean>,
    private val isScreenShareReconnecting: MutableState<Boolean>,
    private val showLocalUserInPip: MutableState<Boolean>,
    private val localStagePlayer: MutableState<RTCPMeetingsMember?>,
    private val showScrim: MutableState<Boolean>,
    private val notifyJoinRequest: MutableState<Boolean>,
    private val meetingTitle: MutableState<String>,
    private val meetingTimer: MutableState<String>,
    private val participantsCount: MutableState<Int>,
    private val joinRequestCount: MutableState<Int>,
    private val selectedAudioSource: MutableState<AudioSource>,
    private val micMuted: MutableState<Boolean>,
    private val camMuted: MutableState<Boolean>,
    private val showLeaveConfirmationDialog: MutableState<Boolean>,
    private val endCallAction: () -> Unit,
    private val multiplePermissionsState: MultiplePermissionsState,
    private val showRationale: MutableState<PermissionsRationale>,
    private val updateCameraAction: () -> Unit,
    private val updateMicAction: () -> Unit,
    private val navController: NavController?,
    private val showRecordingIndicator: MutableState<Boolean>,
    private val muteAllSnackBarVisibleState: MutableState<Boolean>,
    private val unMuteAllSnackBarVisibleState: MutableState<Boolean>,
    private val unMuteRestrictSnackBarVisibleState: MutableState<Boolean>,
    private val allowUnMuteSnackBarVisibleState: MutableState<Boolean>,
    private val assignedAsHostSnackBarVisibleState: MutableState<Boolean>,
    private val assignedAsCoHostSnackBarVisibleState: MutableState<Boolean>,
    private val removedAsCoHostSnackBarVisibleState: MutableState<Boolean>,
    private val recordingSnackBarState: MutableState<RecordingNotifierData?>,
    private val durationExpiryBannerSnackBarState: MutableState<ExpiryDurationRemainsData?>,
    private val showDurationExpiryAlertState: MutableState<Boolean>,
    private val isAudioReconnecting: MutableState<Boolean>,
    private val isNetworkConnected: MutableState<Boolean>,
    private val dismissMuteAllSnackBar: () -> Unit,
    private val dismissUnMuteAllSnackBar: () -> Unit,
    private val dismissUnMuteRestrictSnackBar: () -> Unit,
    private val dismissAllowUnMuteSnackBar: () -> Unit,
    private val dismissAssignedAsHostSnackBar: () -> Unit,
    private val dismissAssignedAsCoHostSnackBar: () -> Unit,
    private val dismissRemovedAsCoHostSnackBar: () -> Unit,
    private val dismissRecordingNotifierSnackBar: () -> Unit,
    private val dismissDurationExpiryBannerSnackBar: () -> Unit,
    private val askConfirmationBeforeLeave:()-> Boolean,
    private val rotateCam: () -> Unit,
    private val showEndCallSheetState: ModalBottomSheetState,
    private val showMoreButton: MutableState<Boolean>,
    private val moreOptionsBottomSheetState: ModalBottomSheetState,
    private val selectAudioSheetState: ModalBottomSheetState,
) {
    // animatedContentScope is not read here. While loadingState is true, only the spinner is
    // composed. The stage, its tap handler and the remembered screen-share state are left out of
    // the composition until loading ends.
    @Composable
    operator fun invoke(animatedContentScope: AnimatedVisibilityScope, loadingState: MutableState<Boolean>) {
        // Reading loadingState.value during composition subscribes invoke to it, so flipping the
        // flag recomposes and switches branches. Going back to loading drops the else branch from
        // composition, including both remembered states. When loading ends again, they are created
        // fresh from the current mainStagePlayer and stagePlayers values.
        if(loadingState.value){
            // Aligned through the enclosing boxWithConstraintsScope, not a new box, so the spinner
            // is centred within the parent's bounds.
            CircularInfiniteProgressBar(
                with(boxWithConstraintsScope) { Modifier.fillMaxWidth().align(Alignment.Center) },
                color = lightOnPrimary,
                isDisplayed = true
            )
        }
        else {
            // This is read on every recomposition, and reading mainStagePlayer.value makes invoke
            // recompose whenever that state is reassigned. For example, going from null to member
            // A turns the key from false to true. Going from A to member B leaves the key at true.
            val hasMainStagePlayer = mainStagePlayer.value != null
            // Keyed on whether a main player exists, not on which member it is. The state object
            // is recreated only when the main stage goes from empty to filled or back. Replacing
            // one member with another keeps the same instance.
            val hasMainStagePlayerState = remember(hasMainStagePlayer) {
                // The initial value always equals the key, because both read mainStagePlayer.value
                // in the same composition. If the child content writes to this state, the written
                // value lasts only until the key next flips. At that point a new state is built
                // that matches mainStagePlayer again.
                mutableStateOf(mainStagePlayer.value != null)
            }
            // Holds the user id of the member currently sharing the screen, if any
            val shouldShowScreenSharePlayer = remember(
                mainStagePlayer.value?.viewType == ViewType.SCREEN_SHARE,
                stagePlayers.value.isNotEmpty() && stagePlayers.value.values.first().viewType == ViewType.SCREEN_SHARE,
            ) {
                // The main stage player is checked before the stage list, so its id wins if both
                // are screen shares. The keys above are two booleans, so this id is recomputed
                // only when one of those conditions flips.
                val screenShareMember = when {
                    // This branch runs only when the main player is a screen share, so the second
                    // safe call finds that same member. For example, if the main player is a
                    // screen share by user u1 and the first stage entry is a screen share by u2,
                    // the result is u1.
                    mainStagePlayer.value?.viewType == ViewType.SCREEN_SHARE -> mainStagePlayer.value?.rtcpUserId
                    // The isNotEmpty check must come before first(), which throws on an empty map.
                    // Only the first entry in LinkedHashMap insertion order is examined; later
                    // screen-share entries are ignored.
                    stagePlayers.value.isNotEmpty() && stagePlayers.value.values.first().viewType == ViewType.SCREEN_SHARE -> stagePlayers.value.values.first().rtcpUserId
                    else -> null
                }
                // The id is wrapped in a state object so the child content receives something it
                // can observe. Each time either boolean key changes, a new object replaces the old
                // one. The child is handed the new object in the same recomposition.
                mutableStateOf(screenShareMember)
            }
            // The navigation-bar padding keeps the stage and its controls from being drawn under
            // the system navigation bar.
            val modifier = Modifier.fillMaxSize().navigationBarsPadding()
            // This box gives ActiveSpeakerBoxWithConstraintsContent its own
            // BoxWithConstraintsScope. Its constraints are measured after fillMaxSize and the
            // navigation-bar padding. That scope is separate from the boxWithConstraintsScope
            // field, which is used only to centre the spinner.
            BoxWithConstraints(
                modifier.pointerInput(Unit) {
                    // Keying pointerInput on Unit starts the gesture coroutine once and keeps it
                    // running across recompositions instead of restarting it. detectTapGestures
                    // calls onTap only after the pointer is lifted. It does not call it if the
                    // gesture is consumed elsewhere or moves outside the box first. Every
                    // completed tap on the stage area therefore reaches showControlsAction.
                    detectTapGestures { showControlsAction() }
                }
            ) {
                // The two derived states, hasMainStagePlayerState and shouldShowScreenSharePlayer,
                // are passed along with the constructor values. The MutableState arguments are
                // handed over as references, not as current values. Any write the child makes,
                // such as to micMuted or showScrim, therefore lands in the state object the caller
                // supplied. showControlsAction goes both to the tap handler above and to the
                // child, so either one can trigger it.
                ActiveSpeakerBoxWithConstraintsContent(
                    stagePlayers = stagePlayers,
                    hasMainStagePlayerState = hasMainStagePlayerState,
                    meetingActions = meetingActions,
                    mainStagePlayer = mainStagePlayer,
                    activity = activity,
                    currentConfigurations = currentConfigurations,
                    scope = scope,
                    themeColor = themeColor,
                    showControlsAction = showControlsAction,
                    audioOnlyMeeting = audioOnlyMeeting,
                    screenOrientation = screenOrientation,
                    hadParticipantsJoined = hadParticipantsJoined,
                    mirrorVideo = mirrorVideo,
                    isScreenShareReconnecting = isScreenShareReconnecting,
                    shouldShowScreenSharePlayer = shouldShowScreenSharePlayer,
                    showLocalUserInPip = showLocalUserInPip,
                    localStagePlayer = localStagePlayer,
                    showScrim = showScrim,
                    notifyJoinRequest = notifyJoinRequest,
                    meetingTitle = meetingTitle,
                    meetingTimer = meetingTimer,
                    participantsCount = participantsCount,
                    joinRequestCount = joinRequestCount,
                    selectedAudioSource = selectedAudioSource,
                    micMuted = micMuted,
                    camMuted = camMuted,
                    showLeaveConfirmationDialog = showLeaveConfirmationDialog,
                    endCallAction = endCallAction,
                    multiplePermissionsState = multiplePermissionsState,
                    showRationale = showRationale,
                    updateCameraAction = updateCameraAction,
                    updateMicAction = updateMicAction,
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
}
