/*
 * Builds the in-meeting active speaker screen with Jetpack Compose. ActiveSpeakerScreenUI gets an
 * ActiveSpeakerViewModel and runs its init. It reacts to configuration and lifecycle changes and
 * handles back presses, then passes the model's MutableState holders and method references into
 * ActiveSpeakerUI. ActiveSpeakerUI lays out the animated stage, three modal bottom sheets and a
 * leave dialog. The stage composables read member data from those shared states and draw
 * thumbnails, video, width-budgeted name labels and status icons. One Int orientation state flows
 * down from the top, while several taps and checks set the Activity's requestedOrientation
 * directly.
 */
@file:OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)

package com.zoho.rtcp_ui.ui

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.rounded.BluetoothConnected
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material.icons.rounded.FullscreenExit
import androidx.compose.material.icons.rounded.MeetingRoom
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.PhoneInTalk
import androidx.compose.material.icons.rounded.ScreenShare
import androidx.compose.material.icons.rounded.VideocamOff
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.otaliastudios.zoom.ZoomEngine
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.domain.toUiEntity
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.ui.components.ActiveStageMoreOptionsBottomSheet
import com.zoho.rtcp_ui.ui.components.AudioSelectBottomSheet
import com.zoho.rtcp_ui.ui.components.CustomSnackbar
import com.zoho.rtcp_ui.ui.components.Fab
import com.zoho.rtcp_ui.ui.components.GroupCallTopBar
import com.zoho.rtcp_ui.ui.components.PrimaryControlPanel
import com.zoho.rtcp_ui.ui.components.SpeakingAnimation
import com.zoho.rtcp_ui.ui.theme.bodyMedium
import com.zoho.rtcp_ui.ui.theme.bottomSheetBg
import com.zoho.rtcp_ui.ui.theme.customButtonDisabledBackground
import com.zoho.rtcp_ui.ui.theme.darkBackground
import com.zoho.rtcp_ui.ui.theme.darkOnSurfaceVariant
import com.zoho.rtcp_ui.ui.theme.headLineSmall
import com.zoho.rtcp_ui.ui.theme.labelLarge
import com.zoho.rtcp_ui.ui.theme.labelMedium
import com.zoho.rtcp_ui.ui.theme.lightError
import com.zoho.rtcp_ui.ui.theme.lightOnBackground
import com.zoho.rtcp_ui.ui.theme.lightOnError
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcp_ui.ui.theme.ssFullScreenBtnBg
import com.zoho.rtcp_ui.ui.theme.stageUserBg
import com.zoho.rtcp_ui.ui.theme.titleLarge
import com.zoho.rtcp_ui.ui.theme.titleSmall
import com.zoho.rtcp_ui.ui.viewmodel.ActiveSpeakerViewModel
import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

// Top-level composable for the active speaker screen. Wires the view model state,
// side effects, back handling and permission and sheet state into the screen layout.
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ActiveSpeakerScreenUI() {

    // The context from composition is reused below: it is cast to Activity for finishing the
    // screen and for the back handler.
    val context = LocalContext.current


    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // get the same model and every state handed down below belongs to it.
    val activeSpeakerViewModel: ActiveSpeakerViewModel = viewModel()

    // Holds a Configuration orientation constant and starts at portrait whatever the device is in.
    // It goes to syncScreenOrientation on each orientation emission, the back handler reads it,
    // and it is passed down as screenOrientation.
    val orientationDefaultLandscape = remember {
        mutableStateOf(Configuration.ORIENTATION_PORTRAIT)
    }

    // Keyed on Unit, so init runs once when this composable enters composition and not on
    // recomposition; it runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) {
        activeSpeakerViewModel.init()

    }

    // rememberUpdatedState refreshes the held value on every recomposition, so the back handler
    // and endCallAction lambdas read the current Activity. The cast throws ClassCastException if
    // the screen is hosted in a context that is not an Activity.
    val activity = rememberUpdatedState(
        context as Activity)

    // Wrapping the owner lets the DisposableEffect below key on its value, so a new owner causes
    // the observer to be moved instead of staying on the old lifecycle.
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // Its value is the key of the orientation effect below, so every new Configuration object from
    // LocalConfiguration cancels the running collection and starts a fresh one.
    var configuration = rememberUpdatedState(LocalConfiguration.current)

    // Coroutines launched in this scope are cancelled when the screen leaves composition. It
    // serves the back handler, the sheet-hiding effect and, further down, the sheet and audio
    // actions.
    val coroutineScope = rememberCoroutineScope()

    // Handed to syncScreenOrientation together with each orientation value.
    val systemUiController = rememberSystemUiController()

    // Tracks microphone and camera grants together. The same state object goes to the lifecycle
    // observer and down to the stage content, so both see one grant status.
    val permissionsState = rememberMultiplePermissionsState(
        permissions = listOf(RECORD_AUDIO, CAMERA)
    )

    // The object built from the configuration state is the snapshotFlow block; it emits again
    // whenever state read inside it changes. collectLatest cancels a still-running handler for an
    // older orientation when a newer one arrives.
    LaunchedEffect(configuration.value) {
        Log.d("RTCP", "LaunchedEffect configuration $configuration ")
        snapshotFlow(ConfigurationOrientation(configuration))
            .collectLatest { orientation ->
                syncScreenOrientation(orientation, orientationDefaultLandscape, systemUiController)
            }
    }
    // The observer is built from the permissions state and the view model, so lifecycle events of
    // the hosting owner reach both for as long as this effect lives.
    DisposableEffect(key1 = lifecycleOwner.value) {
        val observer = ActiveSpeakerLifecycleObserver(permissionsState, activeSpeakerViewModel)
        // The owner is captured in a local so onDispose removes the observer from the same
        // lifecycle it was added to, even after lifecycleOwner.value has moved on.
        val observedOwner = lifecycleOwner.value
        observedOwner.lifecycle.addObserver(observer)
        onDispose {
            observedOwner.lifecycle.removeObserver(observer)
        }
    }

    // Back press has three outcomes. While the loader shows, the screen finishes and the call
    // ends. In landscape the press only asks for portrait, so a second press is needed to leave.
    // Otherwise backClickAction decides, and the activity finishes only when it returns false.
    BackHandler(enabled = true) {
        if (activeSpeakerViewModel.showLoader.value){
            // finish() only requests the close, so endCall on the next line still runs in this
            // handler.
            activity.value.finish()
            activeSpeakerViewModel.endCall()
        }else{
            if (orientationDefaultLandscape.value == Configuration.ORIENTATION_LANDSCAPE) {
                activity.value.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                // The coroutine scope is passed so the view model can launch work such as sheet
                // changes; a false result means nothing took the press, so the screen is closed.
                if (!activeSpeakerViewModel.backClickAction(coroutineScope)) {



                    activity.value.finish()
                }
            }
        }
    }


    // Keyed on the showMoreButton value, so each flip launches hideShowMoreOptionSheet. The work
    // runs in the screen scope rather than the effect scope, so a later flip of the key does not
    // cancel a hide already in progress.
    LaunchedEffect(
        activeSpeakerViewModel.showMoreButton.value
    ) {
        coroutineScope.launch {
            hideShowMoreOptionSheet(activeSpeakerViewModel)
        }
    }

    // Read on every recomposition of this screen and passed on as the NavController that the top
    // bar, waiting room button and end call sheet navigate with.
    val getNavControllerUseCase = activeSpeakerViewModel.getNavControllerUseCase()
    // States are passed as holders rather than values, so each child reads .value itself and only
    // the readers recompose on change. This caller always passes audioOnlyMeeting as false, so the
    // audio-only branches of the stage stay off from this entry point.
    ActiveSpeakerUI(
        currentConfigurations = activeSpeakerViewModel::getRTCPMeetingsConfigurations,
        themeColor = activeSpeakerViewModel.getThemeColor(),
        localStagePlayer = activeSpeakerViewModel.localStagePlayer,
        stagePlayers = activeSpeakerViewModel.stagePlayers,
        mainStagePlayer = activeSpeakerViewModel.mainStagePlayer,
        showScrim = activeSpeakerViewModel.showScrim,
        notifyJoinRequest = activeSpeakerViewModel.notifyJoinRequest,
        showLoader = activeSpeakerViewModel.showLoader,
        isAudioReconnecting = activeSpeakerViewModel.isAudioReconnecting,
        isScreenShareReconnecting = activeSpeakerViewModel.isScreenShareReconnecting,
        isNetworkConnected = activeSpeakerViewModel.isNetworkConnected,
        showRecordingIndicator = activeSpeakerViewModel.isRecording,
        meetingTitle = activeSpeakerViewModel.meetingTitle,
        meetingTimer = activeSpeakerViewModel.meetingTimer,
        participantsCount = activeSpeakerViewModel.participantsCount,
        joinRequestCount = activeSpeakerViewModel.joinRequestCount,
        micMuted = activeSpeakerViewModel.micMuted,
        camMuted = activeSpeakerViewModel.camMuted,
        selectedAudioSource = activeSpeakerViewModel.currentAudioSource,
        bluetoothDeviceName = activeSpeakerViewModel.bluetoothDeviceName,
        updateCurrentAudioState = activeSpeakerViewModel::updateOutputAudioSource,
        endCallAction = {
            activity.value.finish()
            activeSpeakerViewModel.endCall()
        },
        showControlsAction = activeSpeakerViewModel::showControlsAction,
        updateMicAction = activeSpeakerViewModel::updateMicState,
        updateCameraAction = activeSpeakerViewModel::updateCameraState,
        rotateCam = activeSpeakerViewModel::rotateCamera,
        navController = getNavControllerUseCase,
        audioOnlyMeeting = false,
        screenOrientation = orientationDefaultLandscape,
        showLocalUserInPip = activeSpeakerViewModel.showLocalUserInPip,
        hadParticipantsJoined = activeSpeakerViewModel.hadParticipantsJoined,
        mirrorVideo = activeSpeakerViewModel.mirrorVideo,
        selectAudioSheetState = activeSpeakerViewModel.selectAudioSheetState,
        muteAllSnackBarVisibleState = activeSpeakerViewModel.showMuteSnackBarState,
        unMuteAllSnackBarVisibleState = activeSpeakerViewModel.showUnMuteSnackBarState,
        unMuteRestrictSnackBarVisibleState = activeSpeakerViewModel.showUnMuteRestrictedSnackBarState,
        allowUnMuteSnackBarVisibleState = activeSpeakerViewModel.showAllowUnMuteSnackBarState,
        assignedAsHostSnackBarVisibleState = activeSpeakerViewModel.showAssignedAsHostSnackBarState,
        assignedAsCoHostSnackBarVisibleState = activeSpeakerViewModel.showAssignedAsCoHostSnackBarState,
        removedAsCoHostSnackBarVisibleState = activeSpeakerViewModel.showRemovedAsCoHostSnackBarState,
        recordingSnackBarState = activeSpeakerViewModel.recordingSnackBarState,
        durationExpiryBannerSnackBarState = activeSpeakerViewModel.durationExpiryBannerSnackBarState,
        showDurationExpiryAlertState = activeSpeakerViewModel.showDurationExpiryAlertState,
        showMoreButton = activeSpeakerViewModel.showMoreButton,
        showLeaveConfirmationDialog = activeSpeakerViewModel.showLeaveConfirmationDialog,
        meetingActions = activeSpeakerViewModel.meetingActions,
        dismissMuteAllSnackBar = activeSpeakerViewModel::dismissMuteSnackBar,
        dismissUnMuteAllSnackBar = activeSpeakerViewModel::dismissUnMuteSnackBar,
        dismissUnMuteRestrictSnackBar = activeSpeakerViewModel::dismissUnMuteRestrictSnackBar,
        dismissAllowUnMuteSnackBar = activeSpeakerViewModel::dismissAllowUnMuteSnackBar,
        dismissAssignedAsHostSnackBar = activeSpeakerViewModel::dismissAssignedAsHostSnackBar,
        dismissAssignedAsCoHostSnackBar = activeSpeakerViewModel::dismissAssignedAsCoHostSnackBar,
        dismissRemovedAsCoHostSnackBar = activeSpeakerViewModel::dismissRemovedAsCoHostSnackBar,
        dismissRecordingNotifierSnackBar = activeSpeakerViewModel::dismissRecordingNotifierSnackBar,
        dismissDurationExpiryBannerSnackBar = activeSpeakerViewModel::dismissDurationExpiryBannerSnackBar,
        askConfirmationBeforeLeave = activeSpeakerViewModel::askConfirmationBeforeLeave,
        showEndCallSheetState = activeSpeakerViewModel.showEndCallSheetState,
        moreOptionsBottomSheetState = activeSpeakerViewModel.showMoreOptionSheetState,
        scope = coroutineScope,
        multiplePermissionsState = permissionsState,
        showRationale = activeSpeakerViewModel.showRationale
    )
    // The dialog takes the current PermissionsRationale value, and its dismiss callback resets the
    // shared state to NONE, which is the same holder the stage content receives as showRationale.
    ShowRationaleDialog(activeSpeakerViewModel.showRationale.value) {
        activeSpeakerViewModel.showRationale.value = PermissionsRationale.NONE
    }
}

/**
 * Stateless layout for the screen: every piece of data arrives as a MutableState, a sheet state or
 * a callback, and the function writes directly only to showLeaveConfirmationDialog. Other changes
 * go through the callbacks or the helper actions built here.
 */
@Composable
fun ActiveSpeakerUI(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    themeColor: Color,
    localStagePlayer: MutableState<RTCPMeetingsMember?>,
    stagePlayers: MutableState<LinkedHashMap<String, RTCPMeetingsMember>>,
    mainStagePlayer: MutableState<RTCPMeetingsMember?>,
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
    bluetoothDeviceName: MutableState<String>,
    updateCurrentAudioState: (AudioSource) -> Unit,
    endCallAction: () -> Unit,
    showControlsAction: () -> Unit,
    updateMicAction: () -> Unit,
    updateCameraAction: () -> Unit,
    rotateCam: () -> Unit,
    navController: NavController?,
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
    recordingSnackBarState: MutableState<RecordingNotifierData?>,
    durationExpiryBannerSnackBarState: MutableState<ExpiryDurationRemainsData?>,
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

    // One Activity holder shared by the stage content and the more-options sheet. The cast throws
    // if the local context is not an Activity.
    val rememberActivity = rememberUpdatedState(LocalContext.current as Activity)

    // Logged on every recomposition of this function, so the log count shows how often the whole
    // screen layout is rebuilt.
    Log.d("UIRecomposition", "recomposition in ActiveSpeakerUI ")


    // BoxWithConstraints exposes maxWidth and maxHeight; its own scope is passed to the stage
    // content so the stage can size tiles from the full screen box.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(darkBackground)
    ) {

        val boxWidth = maxWidth
        val boxHeight = maxHeight

        // targetState is the showLoader Boolean, so the transition runs when it flips. Each
        // content gets its own holder of the value it was created for.
        AnimatedContent(
            targetState = showLoader.value,
            modifier = Modifier.align(Alignment.Center),
            label = "Stage animation"
        ) { isLoading ->

            ActiveSpeakerAnimatedContent(
                boxWithConstraintsScope = this@BoxWithConstraints,
                mainStagePlayer = mainStagePlayer,
                stagePlayers = stagePlayers,
                showControlsAction = showControlsAction,
                meetingActions = meetingActions,
                activity = rememberActivity,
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
            ).invoke(this, remember(isLoading) { mutableStateOf(isLoading) })
        }
    }

    // Each of the three sheet layouts gets an empty content block, so it adds only its sheet and
    // scrim. A pick in the audio sheet goes through AudioSourceSelectionHandler, built from the
    // scope, the sheet state and the view model's update function.
    ModalBottomSheetLayout(
        sheetContent = {
            AudioSelectBottomSheet(themeColor = themeColor,
                selectedAudioSource = selectedAudioSource,
                bluetoothDeviceName = bluetoothDeviceName,
                updateCurrentAudioState = AudioSourceSelectionHandler(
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


    // The assign-host path receives the nav controller; the end path receives the confirmation
    // predicate, the end action and the showLeaveConfirmationDialog flag that also drives the
    // dialog at the bottom of this function.
    ModalBottomSheetLayout(
        sheetContent = {
            EndCallBottomSheet(
                assignHostAction = EndCallAndNavigateAction(scope, showEndCallSheetState, navController),
                endCallAction = LeaveConfirmationAction(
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

    // The more-options sheet gets the shared meeting actions, the join request count and the
    // recording flag, and closes itself through the sheet state and scope it is given.
    ModalBottomSheetLayout(
        sheetContent = {
            ActiveStageMoreOptionsBottomSheet(
                activity = rememberActivity,
                scope = scope,
                moreOptionsBottomSheetState = moreOptionsBottomSheetState,
                meetingActions = meetingActions,
                requestCount = joinRequestCount,
                recordingState = showRecordingIndicator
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



    // Composed only while the flag is true. Cancel and an outside dismiss both clear the flag.
    // Confirm runs endCallAction, which finishes the activity and ends the call, and leaves the
    // flag unchanged.
    if (showLeaveConfirmationDialog.value)
        AskConfirmationBeforeLeaveDialog(
            currentConfigurations = currentConfigurations,
            dismissButtonClickAction = { showLeaveConfirmationDialog.value = false },
            confirmButtonClickAction = endCallAction,
            onDismissRequest = {
                showLeaveConfirmationDialog.value = false
            }
        )

}

/**
 * Stage for a host who is alone. It always draws the main stage player, and it adds an invitation
 * message and an action button only while an allowed action exists, the configuration permits mute
 * or unmute all, and no participant has joined.
 */
@Composable
fun HostAloneScreen(
    activity: State<Activity>,
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    coroutineScope: CoroutineScope,
    themeColor: Color,
    modifier: Modifier = Modifier,
    mainStageMember: MutableState<RTCPMeetingsMember>,
    maxWidth: Dp,
    maxHeight: Dp,
    showControlsAction: () -> Unit,
    audioOnlyMeeting: Boolean,
    orientation: MutableState<Int>,
    hadParticipantsJoined: MutableState<Boolean>,
    mirrorVideo: MutableState<Boolean>,
    action: MeetingAction?,
) {
    // With an allowed action the caller's modifier is used unchanged; without one, system bar
    // insets are added so the stage clears the status and navigation bars.
    Column(
        modifier = if (action != null && action.allowAction()) modifier else modifier.then(Modifier.systemBarsPadding()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        val videoPlayerRendered = remember { mutableStateOf(false) }
        // Arguments are positional, so their order must follow MainStagePlayer's parameter list
        // exactly; swapping two of the MutableState arguments would still compile.
        MainStagePlayer(currentConfigurations, mainStageMember, maxWidth, maxHeight, orientation, showControlsAction, audioOnlyMeeting, mirrorVideo, videoPlayerRendered, themeColor)

        if (action != null && action.allowAction()) {
            Spacer(modifier = Modifier.height(30.dp))
            // A null configuration counts as not allowed, so the empty-room prompt stays hidden
            // until configurations are available.
            val allowMuteUnMuteAllAction = currentConfigurations()?.isMuteUnMuteAllActionAllowed() ?: false
            // Once hadParticipantsJoined becomes true, the text and button disappear and only the
            // stage player is left in the column.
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
                    // Fixed at 48dp high with a themed border, and it is the only child of the
                    // row.
                    Button(
                        modifier = Modifier.requiredHeight(48.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = lightOnBackground, contentColor = themeColor),
                        border = BorderStroke(1.dp, themeColor),
                        shape = RoundedCornerShape(24.dp),
                        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
                        onClick = {
                            coroutineScope.launch(Dispatchers.IO) {
                                // The action runs on Dispatchers.IO inside the passed scope, so
                                // cancelling that scope cancels it. The Activity goes in as State
                                // so the value current at run time is read.
                                runAllowedMeetingAction(action, activity)
                            }
                        },
                    ) {
                        // The icon comes from the action's drawable id, while the content
                        // description stays the same whatever action is shown.
                        Icon(painterResource(id = action.getIconDrawableResId), "add participant", modifier = Modifier.size(16.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(action.name, color = themeColor, style = labelLarge)
                    }
                }
            }
        }
    }
}

/**
 * Large tile for one member. It sizes itself from the parent box and orientation, draws the
 * thumbnail, then video or a zoom layout, a status overlay, a name row, a spotlight badge and, for
 * screen share, a full-screen toggle.
 */
@Composable
fun MainStagePlayer(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    mainStageMember: MutableState<RTCPMeetingsMember>,
    parentMaxWidth: Dp,
    parentMaxHeight: Dp,
    orientation: MutableState<Int>,
    showControlsAction: () -> Unit,
    audioOnlyMeeting: Boolean,
    mirrorVideo: MutableState<Boolean>,
    isScreenShareReconnecting: MutableState<Boolean>,
    themeColor: Color,

    ) {
    val context = LocalContext.current
    val activity = LocalContext.current as Activity
    // The portrait tile is derived from the parent width. For parentMaxWidth 400dp, parentWidth =
    // 400 / 1.0672042 ≈ 374.8dp and parentHeight = 374.8 × 3 / 4 ≈ 281.1dp.
    val aspectRatio = 1.0672042f
    val parentWidth = parentMaxWidth / aspectRatio
    val parentHeight = parentWidth * (3f / 4f)
    // Built once per position in composition from the context; MeetingZoomLayout replaces it
    // through the setZoomEngineObserver callback.
    var zoomEngine by remember { mutableStateOf(ZoomEngine(context)) }
    // Runs during composition: whenever the state says landscape and the member on stage is not a
    // screen share, the activity is asked for portrait, so landscape is kept only while a shared
    // screen is on stage.
    if (orientation.value == Configuration.ORIENTATION_LANDSCAPE && (mainStageMember.value.viewType != ViewType.SCREEN_SHARE)) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
    // In portrait the tile takes the computed fixed width and height. In landscape only the height
    // is fixed, to the full parent height, and the width follows the content. Both shapes are
    // clipped to 8dp corners.
    BoxWithConstraints(
        modifier = if (orientation.value == Configuration.ORIENTATION_PORTRAIT)
            Modifier
                .width(parentWidth)
                .height(parentHeight)
                .clip(RoundedCornerShape(8.dp))
                .background(stageUserBg)
        else Modifier
            .height(parentMaxHeight)
            .clip(RoundedCornerShape(8.dp))
            .background(stageUserBg),
        propagateMinConstraints = false,
        contentAlignment = Alignment.Center
    ) {
        Log.d("UIRecomposition", "recomposition in MainStagePlayer ")
        // Thumbnail and video are drawn only when the meeting is not audio-only or the member is a
        // screen share. The thumbnail comes first, so any video renderer draws above it.
        if (!audioOnlyMeeting || mainStageMember.value.viewType == ViewType.SCREEN_SHARE) {
            MeetingUserDp(
                rtcpMeetingsMember = mainStageMember.value.toUiEntity(),
                modifier = Modifier
                    .size(64.dp)
                    .align(Alignment.Center)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
                thumbnail = true
            )
            Log.d(
                "DuplicateFrameDetection",
                "MainStagePlayer: userId = ${mainStageMember.value.rtcpUserId}, streamId = ${mainStageMember.value.meetingVideo?.videoSink?.streamId}"
            )
            // Without meetingVideo, nothing more is drawn here and the thumbnail stays visible.
            mainStageMember.value.meetingVideo?.let { meetingVideo ->
                val viewType = mainStageMember.value.viewType
                // The mirror choice is rebuilt when the user id or mirrorVideo changes. The local
                // user follows mirrorVideo, a remote screen share is false, and any other remote
                // member gets null. With mirrorVideo true and the local user on stage, the value
                // is true.
                val shouldMirrorVideo: MutableState<Boolean?> = remember(mainStageMember.value.rtcpUserId, mirrorVideo.value) {
                    mutableStateOf(
                        when {
                            currentConfigurations()?.userId == mainStageMember.value.rtcpUserId -> mirrorVideo.value
                            viewType == ViewType.SCREEN_SHARE -> false
                            else -> null
                        }
                    )
                }
                // A screen share always counts as video on. A user counts as on only with
                // videoEnabled, and the state is rebuilt when either key changes.
                val isVideoOn = remember(mainStageMember.value.videoEnabled, mainStageMember.value.viewType) {
                    mutableStateOf(viewType == ViewType.SCREEN_SHARE || mainStageMember.value.videoEnabled)
                }
                // A screen share in landscape goes through MeetingZoomLayout; every other case
                // uses MeetingVideoRenderer. Taps on either call showControlsAction.
                if ((orientation.value == Configuration.ORIENTATION_LANDSCAPE) && mainStageMember.value.viewType == ViewType.SCREEN_SHARE) {
                    MeetingZoomLayout(
                        modifier = Modifier
                            .pointerInput(Unit) {
                                detectTapGestures(onTap = { showControlsAction() })
                            }
                            .align(Alignment.Center),
                        meetingVideo = meetingVideo,
                        showControlsAction = showControlsAction,
                        setZoomEngineObserver = { zoomEngine = it }
                    )
                } else {
                    MeetingVideoRenderer(
                        modifier = Modifier
                            .pointerInput(Unit) {
                                detectTapGestures(onTap = { showControlsAction() })
                            }
                            .align(Alignment.Center),
                        meetingVideo = meetingVideo,
                        cameraEnabled = isVideoOn,
                        mirrorVideo = shouldMirrorVideo,
                        noVideoContent = {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clickable { showControlsAction() }
                            )
                        }
                    )
                }
            }
            // Visible in two cases: a screen share that is reconnecting, or a spotlighted member
            // whose role is NONE. The bottom padding is applied only in the spotlight case, and
            // the text prefers the reconnecting message when both hold.
            AnimatedVisibility(
                visible = (mainStageMember.value.viewType == ViewType.SCREEN_SHARE && isScreenShareReconnecting.value) || (mainStageMember.value.isInSpotlight && (mainStageMember.value.role == MemberRole.NONE)),
                modifier = if (mainStageMember.value.isInSpotlight && (mainStageMember.value.role == MemberRole.NONE))
                    Modifier
                        .padding(horizontal = 60.dp, vertical = 45.dp)
                        .align(Alignment.BottomCenter)
                else Modifier,
                enter = fadeIn(animationSpec = tween(500)),
                exit = fadeOut(animationSpec = tween(500))
            ) {
                Text(
                    text = if (mainStageMember.value.viewType == ViewType.SCREEN_SHARE && isScreenShareReconnecting.value)
                        "Reconnecting..."
                    else "${mainStageMember.value.name ?: ""} is in spotlight",
                    color = lightOnPrimary,
                    style = labelMedium
                )
            }
        }

        // A centred box the size of the portrait tile holds the name row, so in landscape the row
        // sits at that box's bottom-left corner rather than the tile's.
        Box(
            modifier = Modifier
                .width(parentWidth)
                .height(parentHeight)
                .align(Alignment.Center), contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .align(alignment = Alignment.BottomStart)
                    .padding(end = 4.dp)
                    .height(32.dp)
                    .background(
                        darkBackground.copy(alpha = 0.8f),
                        RoundedCornerShape(topEnd = 8.dp)
                    )
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name width budget starts at parentWidth minus the row's 8dp padding on each
                // side. Continuing the 374.8dp example for a muted host with video off: 374.8 - 16
                // - 20 - 20 - 18 = 300.8dp left for the name.
                var parentRemainingSpace = parentWidth - 16.dp
                when (mainStageMember.value.viewType) {
                    ViewType.USER -> {
                        when {
                            // The first matching branch wins, so a muted member loses 20dp once
                            // even while speaking. This matches the icons below, where the
                            // speaking animation shows only with audio on.
                            !mainStageMember.value.audioEnabled -> parentRemainingSpace -= 20.dp
                            mainStageMember.value.speaking -> parentRemainingSpace -= 20.dp
                        }
                        when {
                            !mainStageMember.value.videoEnabled -> parentRemainingSpace -= 20.dp
                        }
                        // The host icon goes before the name, and its 16dp plus the 2dp spacer are
                        // taken off the budget.
                        if (mainStageMember.value.role == MemberRole.PRIMARY_ADMIN && mainStageMember.value.viewType == ViewType.USER) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_meeting_host_icon),
                                contentDescription = "Host Icon",
                                modifier = Modifier.size(16.dp),
                                tint = lightOnPrimary
                            )
                            Spacer(modifier = Modifier.width(2.dp))
                            parentRemainingSpace -= 18.dp
                        }
                    }

                    ViewType.SCREEN_SHARE -> {
                        // A screen share reserves 72dp for its trailing share icon and the
                        // full-screen button overlapping the tile's bottom-right corner.
                        parentRemainingSpace -= 72.dp
                    }

                    else -> {}
                }
                // Label text: a screen share reads "<name>'s screen"; the local user gets the
                // "you" string; a guest gets the name followed by the guest string in brackets;
                // anyone else gets the name. A null name becomes empty text.
                Text(
                    text = when (mainStageMember.value.viewType) {
                        ViewType.SCREEN_SHARE -> "${mainStageMember.value.name ?: ""}'s screen"
                        else -> {
                            when {
                                currentConfigurations()?.userId == mainStageMember.value.rtcpUserId -> stringResource(
                                    id = R.string.meeting_user_you
                                )

                                mainStageMember.value.isGuest -> "${mainStageMember.value.name ?: ""} (${
                                    stringResource(
                                        id = R.string.meeting_user_guest
                                    )
                                })"

                                else -> mainStageMember.value.name ?: ""
                            }
                        }
                    },
                    modifier = Modifier.requiredWidthIn(max = parentRemainingSpace),
                    color = lightOnPrimary,
                    overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1,
                    style = labelMedium
                )
                // Trailing icons follow a fixed order: mic off, camera off, then the speaking
                // animation, each after a 4dp spacer.
                when (mainStageMember.value.viewType) {
                    ViewType.USER -> {
                        if (!mainStageMember.value.audioEnabled) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Icon(
                                imageVector = Icons.Rounded.MicOff,
                                contentDescription = "mute Icon",
                                modifier = Modifier.size(16.dp),
                                tint = lightError
                            )
                        }
                        if (!mainStageMember.value.videoEnabled) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Icon(
                                imageVector = Icons.Rounded.VideocamOff,
                                contentDescription = "mute Icon",
                                modifier = Modifier.size(16.dp),
                                tint = lightError
                            )
                        }
                        if (mainStageMember.value.audioEnabled && mainStageMember.value.speaking) {
                            Spacer(modifier = Modifier.width(4.dp))
                            SpeakingAnimation(16.dp)
                        }
                    }

                    ViewType.SCREEN_SHARE -> {
                        Spacer(modifier = Modifier.width(4.dp))
                        Icon(
                            imageVector = Icons.Rounded.ScreenShare,
                            contentDescription = "Screen Share Icon",
                            modifier = Modifier.size(16.dp),
                            tint = lightOnPrimary
                        )
                    }

                    else -> {}
                }

            }
        }
        // The 45dp badge is moved 15dp up and to the left past the top-left corner. The px value
        // is rounded, so at density 2 the offset is (-30, -30) pixels.
        if (mainStageMember.value.isInSpotlight) {
            val spotlightOffset = with(LocalDensity.current) { 15.dp.toPx() }
            Box(
                modifier = Modifier
                    .offset { IntOffset(-spotlightOffset.roundToInt(), -spotlightOffset.roundToInt()) }
                    .size(45.dp)
                    .align(alignment = Alignment.TopStart)
                    .clip(CircleShape)
                    .background(themeColor.copy(alpha = 0.8f))
                    .padding(9.dp), contentAlignment = Alignment.TopStart
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_spotlight),
                    contentDescription = "spotlight_icon",
                    modifier = Modifier
                        .size(15.dp)
                        .align(Alignment.BottomEnd),
                    tint = lightOnPrimary
                )
            }
        }
        // Only a screen share gets this toggle, 48dp in portrait and 56dp in landscape. The click
        // sets requestedOrientation, and the icon changes once the orientation state reports the
        // new value.
        if (mainStageMember.value.viewType == ViewType.SCREEN_SHARE) {
            Box(
                modifier = Modifier
                    .size(if (orientation.value == Configuration.ORIENTATION_PORTRAIT) 48.dp else 56.dp)
                    .background(ssFullScreenBtnBg.copy(alpha = 0.8f), RoundedCornerShape(topStart = 8.dp))
                    .padding(8.dp)
                    .align(Alignment.BottomEnd)
                    .clickable {
                        // Toggles between portrait and landscape for the shared screen
                        activity.requestedOrientation =
                            if (orientation.value == Configuration.ORIENTATION_PORTRAIT) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (orientation.value == Configuration.ORIENTATION_PORTRAIT) Icons.Rounded.Fullscreen else Icons.Rounded.FullscreenExit,
                    contentDescription = "Full screen icon",
                    modifier = Modifier.size(32.dp),
                    tint = lightOnPrimary
                )
            }
        }
    }
}

// This part of the file holds the local stage picture-in-picture overlay: its
// draggable position, its video and its status labels.
@Composable
fun ShowLocalUserPipUI(
    localStagePlayer: MutableState<RTCPMeetingsMember?>,
    maxWidth: Dp,
    maxHeight: Dp,
    showControlsAction: () -> Unit,
    mirrorVideo: MutableState<Boolean>,
    isScreenSharer: MutableState<Boolean>
) {
    // With no local stage player the overlay draws nothing, and the remembered drag state below is
    // never created.
    localStagePlayer.value?.let { localStagePlayer ->
        val density = LocalDensity.current
        // The PiP size comes from the width. For maxWidth 400dp, height = 400 / 3.2399352 ≈
        // 123.5dp and width = 123.5 × 0.75 ≈ 92.6dp.
        val height = maxWidth / 3.2399352f
        val width = height * 0.75f
        val padding = 14.dp
        val paddingPx = with(density) { padding.toPx() }
        // The right-edge resting x is maxWidth - (width + padding). For 400dp that is 400 - 106.6
        // = 293.4dp, and the bottom resting y is found the same way from maxHeight.
        val right = maxWidth - (width + padding)
        val rightPx = with(density) { right.toPx() }
        val bottom = maxHeight - (height + padding)
        val bottomPx = with(density) { bottom.toPx() }
        // Half the box width in pixels; it is the dividing line that decides which edge the
        // overlay snaps to after a drag.
        val middle = with(density) {
            (maxWidth / 2f).toPx()
        }
        // Both offsets start at the bottom-right resting position and are remembered without keys,
        // so they keep their pixel values across recompositions.
        val offsetX = remember { mutableStateOf(rightPx) }
        val offsetY = remember { mutableStateOf(bottomPx) }
        // True only while a drag runs; the snapping logic below is skipped while it is true.
        val isDragging = remember {
            mutableStateOf(false)
        }

        // Once a drag ends, the overlay snaps to the nearer horizontal edge.
        val animatedOffsetX by animateFloatAsState(
            targetValue = when {
                // The overlay's left edge is compared with the middle, and the state is written
                // while the target is computed. At density 2 with 400dp, middle is 400px, so a
                // release at x = 150px snaps to 28px and x = 500px snaps to 586.8px. An x exactly
                // at the middle matches neither branch.
                !isDragging.value && middle > (offsetX.value) -> {
                    offsetX.value = paddingPx
                    offsetX.value
                }

                !isDragging.value && middle < (offsetX.value) -> {
                    offsetX.value = rightPx
                    offsetX.value
                }

                else -> offsetX.value
            },
            animationSpec = spring(
                dampingRatio = 0.75f,
                stiffness = 1500f
            )
        )

        // X follows the spring-animated value while Y is read raw, so vertical moves track the
        // finger with no animation.
        Box(
            modifier = Modifier
                .offset { IntOffset(animatedOffsetX.roundToInt(), offsetY.value.roundToInt()) }
                .width(width)
                .height(height)
                .clip(RoundedCornerShape(8.dp))
                .background(stageUserBg),
            contentAlignment = Alignment.Center
        ) {

            Log.d("UIRecomposition", "recomposition in LocalStagePlayer ")

            // The avatar sits underneath and shows whenever the video renderer draws nothing over
            // it.
            MeetingUserDp(
                rtcpMeetingsMember = localStagePlayer.toUiEntity(),
                modifier = Modifier
                    .size(64.dp)
                    .align(Alignment.Center)
                    .clip(
                        CircleShape
                    ),
                contentScale = ContentScale.Crop,
                thumbnail = true
            )

            // These two values are read only for the log line below.
            val localScreenShareUserId = localStagePlayer.rtcpUserId

            val videoStreamId = localStagePlayer.meetingVideo?.videoSink?.streamId

            Log.d(
                "DuplicateFrameDetection",
                "SubStagePlayer: userId = $localScreenShareUserId, streamId = $videoStreamId"
            )

            // Holds the member's videoEnabled flag, rebuilt when it changes, and is passed to the
            // renderer as cameraEnabled.
            val currentVideoStreamId =
                remember(localStagePlayer.videoEnabled) {
                    mutableStateOf(
                        localStagePlayer.videoEnabled
                    )
                }

            localStagePlayer.meetingVideo?.let {
                MeetingVideoRenderer(
                    modifier = Modifier
                        .pointerInput(Unit) {
                            detectTapGestures(
                                onTap = {
                                    showControlsAction()
                                }
                            )
                        }
                        .pointerInput(Unit) {
                            // onDragEnd and onDragCancel both clear isDragging, so the overlay
                            // snaps after a cancelled drag too. change.consume() keeps outer
                            // handlers from also acting on the move.
                            detectDragGestures(
                                onDragStart = {
                                    isDragging.value = true
                                },
                                onDragEnd = { isDragging.value = false },
                                onDragCancel = { isDragging.value = false }
                            ) { change, dragAmount ->
                                change.consume()

                                // X moves freely during a drag and is only pulled to an edge on
                                // release, while Y is clamped between the top padding and the
                                // bottom resting position.
                                val top = paddingPx
                                val bottom = bottomPx

                                offsetX.value += dragAmount.x
                                offsetY.value = (offsetY.value + dragAmount.y).coerceIn(top, bottom)
                            }
                        }
                        .align(Alignment.Center),
                    meetingVideo = it,
                    cameraEnabled = currentVideoStreamId,
                    mirrorVideo = mirrorVideo,
                    noVideoContent = {

                        BoxWithConstraints(
                            modifier = Modifier
                                .pointerInput(Unit) {
                                    detectTapGestures(
                                        onTap = {
                                            showControlsAction()
                                        }
                                    )
                                }
                                .fillMaxSize()
                                .clip(RoundedCornerShape(8.dp))
                                .background(stageUserBg)
                        ) {
                            // When video is off, this fills the PiP with StageMemberPipContent for
                            // the local player, and taps there still call showControlsAction.
                            StageMemberPipContent(localStagePlayer)
                        }
                    }
                )
            }

            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(end = 4.dp)
                    .height(32.dp)
                    .background(
                        darkBackground.copy(alpha = 0.8f),
                        RoundedCornerShape(
                            topEnd = 8.dp
                        )
                    )
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The label budget is the width minus 16dp padding. For the 92.6dp example with
                // mic and camera off: 92.6 - 16 - 20 - 20 = 36.6dp for the "you" label.
                var maxTextWidth = width - 16.dp

                if (!localStagePlayer.audioEnabled) {
                    maxTextWidth -= 20.dp
                } else if (localStagePlayer.speaking) {
                    maxTextWidth -= 20.dp
                }

                if (!localStagePlayer.videoEnabled) {
                    maxTextWidth -= 20.dp
                }

                // The host icon goes before the label, and its 16dp plus the 2dp spacer are taken
                // off the budget.
                if (localStagePlayer.role == MemberRole.PRIMARY_ADMIN) {
                    Icon(
                        painter = painterResource(R.drawable.ic_meeting_host_icon),
                        contentDescription = "Host Icon",
                        modifier = Modifier.size(16.dp),
                        tint = lightOnPrimary
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    maxTextWidth -= 18.dp
                }

                // While the local user shares the screen, 40dp more is reserved for the share
                // badge at the bottom-right.
                if (isScreenSharer.value) {
                    maxTextWidth -= 40.dp
                }

                // The PiP always shows the local user, so the label is always the "you" string and
                // never a name.
                Text(
                    text = stringResource(R.string.meeting_user_you),
                    modifier = Modifier.requiredWidthIn(
                        max = maxTextWidth
                    ),
                    color = lightOnPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = labelMedium
                )


                if (!localStagePlayer.audioEnabled) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        imageVector = Icons.Rounded.MicOff,
                        contentDescription = "mute Icon",
                        modifier = Modifier.size(16.dp),
                        tint = lightError
                    )
                }

                if (!localStagePlayer.videoEnabled) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        imageVector = Icons.Rounded.VideocamOff,
                        contentDescription = "mute Icon",
                        modifier = Modifier.size(16.dp),
                        tint = lightError
                    )
                }

                if (localStagePlayer.audioEnabled && localStagePlayer.speaking) {
                    Spacer(modifier = Modifier.width(4.dp))
                    SpeakingAnimation(16.dp)
                }

            }

            // A 24dp badge in the bottom-right corner marks that the local user is sharing the
            // screen.
            if (isScreenSharer.value) {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 3.dp)
                        .size(24.dp)
                        .background(
                            ssFullScreenBtnBg.copy(
                                alpha = 0.8f
                            ), shape = RoundedCornerShape(
                                topStart = 6.dp,
                                topEnd = 6.dp
                            )
                        )
                        .align(Alignment.BottomEnd)
                        .padding(6.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        imageVector = Icons.Rounded.ScreenShare,
                        contentDescription = "Screen Share Icon",
                        modifier = Modifier
                            .size(12.dp),
                        tint = lightOnPrimary
                    )

                }
            }

        }
    }
}

// Top bar, join-request button, snackbar column and, in portrait, the primary control panel;
// all of them fade in and out with the scrim.
@Composable
fun TopBarAndControls(
    themeColor: Color,
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    snackBarColumnModifier: Modifier,
    primaryCPanelModifier: Modifier,
    waitingRoomButtonModifier: Modifier,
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
    updateCameraAction: () -> Unit,
    updateMicAction: () -> Unit,
    audioSelectClickAction: () -> Unit,
    controller: NavController?,
    showParticipantsButton: Boolean,
    showRecordingIndicator: MutableState<Boolean>,
    showVideoOffButton: Boolean,
    orientation: MutableState<Int>,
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
    flipCamAction: () -> Unit,
    showEndCallSheetState: ModalBottomSheetState,
    showMoreButton: MutableState<Boolean>,
    moreOptionsBottomSheetState: ModalBottomSheetState
) {
    // A scope of this composable, used for the more-options and leave actions built below.
    val coroutineScope = rememberCoroutineScope()
    // The top bar fades in and out over 500ms with showScrim. Every other block in this function
    // is tied to the same flag.
    AnimatedVisibility(
        showScrim.value,
        enter = fadeIn(animationSpec = tween(500)),
        exit = fadeOut(animationSpec = tween(500))
    ) {
        // The Activity is read inside the visible content and given to the back action, so it is
        // resolved only while the bar is composed.
        val activity = LocalContext.current as Activity
        // The icon mapping is a when expression over AudioSource with no else branch, so the
        // compiler requires the four subtypes to cover every case.
        GroupCallTopBar(
            meetingTitle = meetingTitle,
            meetingTimer = meetingTimer,
            participantsCount = participantsCount,
            audioSourceIcon = when (selectedAudioSource.value) {
                is AudioSource.SPEAKER -> Icons.Rounded.VolumeUp
                is AudioSource.EARPIECE -> Icons.Rounded.PhoneInTalk
                is AudioSource.BLUETOOTH -> Icons.Rounded.BluetoothConnected
                is AudioSource.NONE -> Icons.Rounded.VolumeOff
            },
            // In landscape, back forces the activity to portrait; in portrait it leaves the
            // screen while the meeting goes on.
            minimizeClickAction = TopBarBackAction(orientation, activity),
            audioOutPutClickAction = remember(audioSelectClickAction) { AudioSelectClick(audioSelectClickAction) },
            // The title and the count go with the navigation, as they were at tap time.
            participantsClickAction = ParticipantListNavigation(controller, meetingTitle, participantsCount),
            micClickAction = updateMicAction,
            videoOffClickAction = updateCameraAction,
            addReactionsClickAction = {},
            showParticipantsButton = showParticipantsButton,
            showRecordingIndicator = showRecordingIndicator,
            showVideoOffButton = showVideoOffButton,
            orientation = orientation,
            micMuted = micMuted,
            camMuted = camMuted,
            showDurationExpiryAlertState = showDurationExpiryAlertState,
            isAudioReconnecting = isAudioReconnecting,
            isNetworkConnected = isNetworkConnected,
            flipCamAction = flipCamAction
        )
    }

    // The waiting-room FAB needs both the scrim and the join-request flag. Its action gets the
    // controller and that same flag, and shows the live joinRequestCount.
    AnimatedVisibility(
        visible = showScrim.value && notifyJoinRequest.value,
        modifier = waitingRoomButtonModifier,
        enter = fadeIn(animationSpec = tween(500)),
        exit = fadeOut(animationSpec = tween(500))
    ) {
        Fab(
            isExtended = true,
            iconName = Icons.Rounded.MeetingRoom,
            color = themeColor,
            count = joinRequestCount.value,
            action = TopBarWaitingRoomAction(controller, notifyJoinRequest)
        )
    }

    // The snackbar column is drawn in a fixed order: expiry banner, recording, host, co-host
    // assigned, co-host removed, muted, unmute request, unmute restricted, unmute allowed. Several
    // can show at once.
    AnimatedVisibility(
        visible = showScrim.value,
        modifier = snackBarColumnModifier,
        enter = fadeIn(animationSpec = tween(500)),
        exit = fadeOut(animationSpec = tween(500))
    ) {

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(8.dp))

            durationExpiryBannerSnackBarState.value?.let { bannerData ->
                val remainingTime = currentConfigurations()?.let {
                    // The remaining time is adjusted by how long has passed on the server clock
                    // since the banner was triggered. For example, with timeRemainingForMeetingExpiry 300000,
                    // currentTime 1000 and serverTimeInMillis 61000, the result is 300000 - 60000
                    // = 240000. Without configurations, the unadjusted timeRemainingForMeetingExpiry is shown.
                    bannerData.timeRemainingForMeetingExpiry - (it.serverTimeInMillis - bannerData.currentTime)
                } ?: bannerData.timeRemainingForMeetingExpiry

                // The adjusted remaining time can be below zero once the server clock has passed
                // the expiry; the formatter then prints negative minutes.
                val formattedTime = getFormattedTime(remainingTime)

                CustomSnackbar(
                    text = stringResource(R.string.meeting_expiry_banner, formattedTime),
                    actionTitle = stringResource(R.string.meeting_dismiss_text),
                    action = dismissDurationExpiryBannerSnackBar
                )
            }

            // Comparing the action user id with the local id picks the "by you" or "by another
            // user" string. Any status other than STARTED yields the stopped text.
            recordingSnackBarState.value?.let { data ->
                val message = if (currentConfigurations()?.userId == data.actionUserId) {
                    // Case: Local user initiated the action
                    if (data.status == RecordingNotifierData.RecordingAction.STARTED) {
                        stringResource(id = R.string.meeting_recording_started_by_you)
                    } else {
                        stringResource(id = R.string.meeting_recording_stopped_by_you)
                    }
                } else {
                    // Case: Remote user initiated the action
                    if (data.status == RecordingNotifierData.RecordingAction.STARTED) {
                        stringResource(
                            id = R.string.meeting_recording_started_by_other,
                            data.actionUserName
                        )
                    } else {
                        stringResource(
                            id = R.string.meeting_recording_stopped_by_other,
                            data.actionUserName
                        )
                    }
                }
                CustomSnackbar(
                    text = message,
                    actionTitle = stringResource(id = R.string.meeting_dismiss_text),
                    action = dismissRecordingNotifierSnackBar
                )
            }
            // The role label uses details?.name and falls back to the raw role value, lowercased
            // with the current locale. The other role snackbars build their labels the same way.
            if (assignedAsHostSnackBarVisibleState.value) {
                CustomSnackbar(
                    text = stringResource(
                        R.string.meeting_assigned_as_host,
                        (
                                MemberRole.PRIMARY_ADMIN.details?.name
                                    ?: MemberRole.PRIMARY_ADMIN.value
                                )
                            .toLowerCase(Locale.current)
                    ),
                    actionTitle = stringResource(R.string.meeting_dismiss_text),
                    action = dismissAssignedAsHostSnackBar
                )
            }

            // Co-host snackbars show only while isStartActionAllowed is not true, and a null
            // configuration passes this gate.
            if (currentConfigurations()?.isStartActionAllowed() != true && assignedAsCoHostSnackBarVisibleState.value) {
                CustomSnackbar(
                    text = stringResource(
                        R.string.meeting_assigned_as_co_host,
                        (
                                MemberRole.SECONDARY_ADMIN.details?.name
                                    ?: MemberRole.SECONDARY_ADMIN.value
                                )
                            .toLowerCase(Locale.current)
                    ),
                    actionTitle = stringResource(R.string.meeting_dismiss_text),
                    action = dismissAssignedAsCoHostSnackBar
                )
            }

            if (currentConfigurations()?.isStartActionAllowed() != true && removedAsCoHostSnackBarVisibleState.value) {
                CustomSnackbar(
                    text = stringResource(
                        R.string.meeting_removed_as_co_host,
                        (
                                MemberRole.SECONDARY_ADMIN.details?.name
                                    ?: MemberRole.SECONDARY_ADMIN.value
                                )
                            .toLowerCase(Locale.current)
                    ),
                    actionTitle = stringResource(R.string.meeting_dismiss_text),
                    action = dismissRemovedAsCoHostSnackBar
                )
            }

            // The muted-by-host message uses the same start-action gate as the co-host messages.
            if (currentConfigurations()?.isStartActionAllowed() != true && muteAllSnackBarVisibleState.value) {
                CustomSnackbar(
                    text = stringResource(
                        R.string.meeting_you_are_muted_by_host_text,
                        (
                                MemberRole.PRIMARY_ADMIN.details?.name
                                    ?: MemberRole.PRIMARY_ADMIN.value
                                )
                            .toLowerCase(Locale.current)
                    ),
                    actionTitle = stringResource(R.string.meeting_dismiss_text),
                    action = dismissMuteAllSnackBar
                )
            }

            // The unmute request also needs micMuted, so it disappears once the user unmutes even
            // if its visible flag is still set.
            if (currentConfigurations()?.isStartActionAllowed() != true && unMuteAllSnackBarVisibleState.value && micMuted.value) {
                CustomSnackbar(
                    text = stringResource(
                        R.string.meeting_the_host_would_like_to_unmute_text,
                        (
                                MemberRole.PRIMARY_ADMIN.details?.name
                                    ?: MemberRole.PRIMARY_ADMIN.value
                                )
                            .toLowerCase(Locale.current)
                    ),
                    actionTitle = stringResource(R.string.meeting_dismiss_text),
                    action = dismissUnMuteAllSnackBar
                )
            }

            // Both unmute-permission messages are gated on mute or unmute all not being allowed.
            // The restricted one adds the participant role's collectiveName, falling back to its
            // value, as a second format argument.
            if (currentConfigurations()?.isMuteUnMuteAllActionAllowed() != true && unMuteRestrictSnackBarVisibleState.value) {
                CustomSnackbar(
                    text = stringResource(
                        R.string.meeting_the_host_restricted_unmute_text,
                        (
                                MemberRole.PRIMARY_ADMIN.details?.name
                                    ?: MemberRole.PRIMARY_ADMIN.value
                                )
                            .toLowerCase(Locale.current),
                        (
                                MemberRole.PARTICIPANT.details?.collectiveName
                                    ?: MemberRole.PARTICIPANT.value
                                )
                            .toLowerCase(Locale.current)
                    ),
                    actionTitle = stringResource(R.string.meeting_dismiss_text),
                    action = dismissUnMuteRestrictSnackBar
                )
            }

            if (currentConfigurations()?.isMuteUnMuteAllActionAllowed() != true && allowUnMuteSnackBarVisibleState.value) {
                CustomSnackbar(
                    text = stringResource(
                        R.string.meeting_the_host_allowed_unmute_text,
                        (
                                MemberRole.PRIMARY_ADMIN.details?.name
                                    ?: MemberRole.PRIMARY_ADMIN.value
                                )
                            .toLowerCase(Locale.current)
                    ),
                    actionTitle = stringResource(R.string.meeting_dismiss_text),
                    action = dismissAllowUnMuteSnackBar
                )
            }
        }
    }

    // The primary control panel appears only in portrait with the scrim showing; in landscape no
    // control panel is drawn here.
    AnimatedVisibility(
        visible = orientation.value == Configuration.ORIENTATION_PORTRAIT && showScrim.value,
        modifier = primaryCPanelModifier,
        enter = fadeIn(animationSpec = tween(500)),
        exit = fadeOut(animationSpec = tween(500))
    ) {
        // More opens the options sheet through ShowMoreOptionsAction. End call goes through
        // LeaveCallAction, which receives the participant count, configurations, confirmation
        // predicate, dialog flag, end action and end-call sheet state.
        PrimaryControlPanel(
            micMuted = micMuted,
            camMuted = camMuted,
            showVideoOffButton = showVideoOffButton,
            showMoreButton = showMoreButton.value,
            onMoreClickAction = ShowMoreOptionsAction(coroutineScope, moreOptionsBottomSheetState),
            micClickAction = updateMicAction,
            videoOffClickAction = updateCameraAction,
            endCallClickAction = LeaveCallAction(
                participantsCount,
                currentConfigurations,
                coroutineScope,
                askConfirmationBeforeLeave,
                showLeaveConfirmationDialog,
                endCallAction,
                showEndCallSheetState
            )
        )
    }
}

// Meeting stage members screen: shows the main stage player when one is available and, in portrait,
// either the single stage member on a main stage player or a wrapping row of substage players.
@Composable
fun MeetingStageMembersScreen(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    modifier: Modifier = Modifier,
    mainStageMember: MutableState<RTCPMeetingsMember?>,
    stageMembersList: MutableState<LinkedHashMap<String, RTCPMeetingsMember>>,
    showControlsAction: () -> Unit,
    maxWidth: Dp,
    maxHeight: Dp,
    audioOnlyMeeting: Boolean,
    orientation: MutableState<Int>,
    mirrorVideo : MutableState<Boolean>,
    isScreenShareReconnecting : MutableState<Boolean>,
    mainStageAvailable : MutableState<Boolean>,
    screenSharerId : MutableState<String?>,
    themeColor: Color
) {

    Log.d("UIRecomposition", "recomposition in MeetingStageMembersScreen ")

    // The main stage player goes first, then the stage members below it, all centred horizontally
    // in one column.
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        if (mainStageAvailable.value) {
            // The holder is rebuilt when the main stage member object changes. A null member falls
            // back to a default RTCPMeetingsMember(), so the player always gets a non-null value.
            val mainStagePlayerHolder = remember(mainStageMember.value) { mutableStateOf(mainStageMember.value ?: RTCPMeetingsMember()) }
            MainStagePlayer(currentConfigurations, mainStagePlayerHolder, maxWidth, maxHeight, orientation, showControlsAction, audioOnlyMeeting, mirrorVideo, isScreenShareReconnecting, themeColor)
            Spacer(modifier = Modifier.height(4.dp))
        }
        // In landscape only the main stage player is drawn, and the stage member list is skipped.
        if (orientation.value == Configuration.ORIENTATION_PORTRAIT) {
            // Exactly one stage member with a main stage present gives a second large player. Zero
            // members, two or more, or no main stage give the FlowRow, which is empty for zero.
            if (mainStageAvailable.value && stageMembersList.value.size == 1) {
                // first() cannot throw here because the size was checked to be one. The holder is
                // rebuilt when the map object itself changes.
                val mainStagePlayerHolder = remember(stageMembersList.value) { mutableStateOf<RTCPMeetingsMember>(stageMembersList.value.values.first()) }
                MainStagePlayer(currentConfigurations, mainStagePlayerHolder, maxWidth, maxHeight, orientation, showControlsAction, audioOnlyMeeting, mirrorVideo, isScreenShareReconnecting, themeColor)
            } else {
                // Spacing scales with the box. For 400dp wide and 800dp high, main-axis spacing is
                // about 4.4dp and cross-axis spacing is 5dp.
                FlowRow(
                    mainAxisAlignment = MainAxisAlignment.Center,
                    mainAxisSpacing = maxWidth / 90,
                    crossAxisSpacing = maxHeight / 160
                ) {
                    // Tiles follow LinkedHashMap insertion order. Each tile's sharer flag is
                    // rebuilt when the sharer id or that member's id changes.
                    stageMembersList.value.forEach { (_, value) ->
                        val isSharingMember = remember(screenSharerId.value, value.rtcpUserId) {mutableStateOf(value.rtcpUserId == screenSharerId.value)}
                        SubStagePlayer(currentConfigurations, value, maxWidth, themeColor, showControlsAction, audioOnlyMeeting, mirrorVideo, isSharingMember)
                    }
                }
            }
        }
    }
}

/**
 * Renders a sub-stage participant tile — thumbnail or video, mute/status icons, name label, and optional screen share button.
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
internal fun SubStagePlayer(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    stageMember: RTCPMeetingsMember,
    maxWidth: Dp,
    themeColor: Color,
    showControlsAction: () -> Unit,
    audioOnlyMeeting: Boolean,
    mirrorVideo: MutableState<Boolean>,
    isScreenSharer: MutableState<Boolean>
) {
    val context = LocalContext.current
    // Used only by the full-screen button below; the cast throws if the context is not an
    // Activity.
    val activity = context as Activity
    
    // Calculate box size to maintain 4:3 aspect ratio
    val boxWidth = maxWidth / 2.1599567f
    // For maxWidth 400dp, boxWidth = 400 / 2.1599567 ≈ 185.2dp, so the tile is about 185.2 ×
    // 138.9dp.
    val boxHeight = boxWidth * 0.75f // 4:3 aspect ratio
    
    // Outer Box
    Box(
        modifier = Modifier
            .width(boxWidth)
            .height(boxHeight)
            .clip(RoundedCornerShape(8.dp))
            .background(stageUserBg),
        contentAlignment = Alignment.Center
    ) {
        Log.d("UIRecomposition", "recomposition in SubStagePlayer")
        // The avatar draws first and stays visible under the video, and it is the only visual in
        // audio-only meetings.
        MeetingUserDp(
            rtcpMeetingsMember = stageMember.toUiEntity(),
            modifier = Modifier
                .size(64.dp)
                .align(Alignment.Center)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
            thumbnail = true
        )

        // Video, skipped for audio-only meetings
        if (!audioOnlyMeeting) {
            // These are read only for the log line below.
            val userId = stageMember.rtcpUserId
            val streamId = stageMember.meetingVideo?.videoSink?.streamId
            Log.d("DuplicateFrameDetection", "SubStagePlayer: userId = $userId, streamId = $streamId")
            // Despite its name, this holds the mirror choice: mirrorVideo for the local user and
            // null for anyone else. It is rebuilt when the user id or mirrorVideo changes.
            val isMeetingVideoInitialized = remember(userId, mirrorVideo.value) {
                mutableStateOf(
                    if (currentConfigurations()?.userId == stageMember.rtcpUserId) mirrorVideo.value else null
                )
            }

            // Rebuilt when videoEnabled changes and passed to the renderer as cameraEnabled.
            val isVideoEnabled = remember(stageMember.videoEnabled) {
                mutableStateOf(stageMember.videoEnabled)
            }
            // Despite its name this is the member's meetingVideo; when it is null no renderer is
            // added and the avatar stays.
            val members = stageMember.meetingVideo
            members?.let {
                // Remembering the suspend block keyed on showControlsAction keeps one lambda
                // instance across recompositions while the callback is unchanged.
                val tapGesture = remember<suspend PointerInputScope.() -> Unit>(showControlsAction) {
                    {
                        detectTapGestures(
                            onTap = { showControlsAction() },
                        )
                    }
                }

                MeetingVideoRenderer(
                    modifier = Modifier
                        .pointerInput(Unit, tapGesture)
                        .align(Alignment.Center),
                    meetingVideo = it,
                    cameraEnabled = isVideoEnabled,
                    mirrorVideo = isMeetingVideoInitialized
                ) {
                    val showControls = remember<suspend PointerInputScope.() -> Unit>(showControlsAction) {
                        {
                            detectTapGestures(
                                onTap = { showControlsAction() },
                            )
                        }
                    }
                    // No-video content fills the tile with SubStageMemberContent, given the raw dp
                    // value of maxWidth as a Float, and keeps taps calling showControlsAction.
                    BoxWithConstraints(
                        modifier = Modifier
                            .pointerInput(Unit, showControls)
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp))
                            .background(stageUserBg)
                    ) {
                        SubStageMemberContent(stageMember, maxWidth.value)
                    }
                }
            }
        }

        // Spotlight indicator
        AnimatedVisibility(
            modifier = Modifier
                .padding(horizontal = 30.dp, vertical = 45.dp)
                .align(Alignment.BottomCenter),
            visible = (stageMember.isInSpotlight && stageMember.role == MemberRole.NONE),
            enter = fadeIn(animationSpec = tween(500)),
            exit = fadeOut(animationSpec = tween(500))
        ) {
        }

        // Name label with host icon
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(end = 4.dp)
                .height(32.dp)
                .background(
                    darkBackground.copy(0.8f),
                    shape = RoundedCornerShape(topEnd = 8.dp)
                )
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // For the 185.2dp example, a speaking host with video on gets 185.2 - 16 - 20 - 18 =
            // 131.2dp. A muted member loses the same 20dp as a speaking one, never both.
            var remainingWidth = boxWidth - 16.dp // Start with available width
            
            // Reserve space for status icons
            if (!stageMember.audioEnabled) {
                remainingWidth -= 20.dp
            } else if (stageMember.speaking) {
                remainingWidth -= 20.dp
            }
            
            if (!stageMember.videoEnabled) {
                remainingWidth -= 20.dp
            }
            
            // Reserve space for host icon
            if (stageMember.role == MemberRole.PRIMARY_ADMIN) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_meeting_host_icon),
                    contentDescription = "Host Icon",
                    modifier = Modifier.size(16.dp),
                    tint = lightOnPrimary
                )
                Spacer(modifier = Modifier.width(2.dp))
                remainingWidth -= 18.dp
            }
            
            // Reserve space for screen share button
            if (isScreenSharer.value) {
                remainingWidth -= 40.dp
            }
            
            // The same label rules as the main player: a screen share gets "'s screen", the local
            // user the "you" string, a guest the name plus the guest string, and a null name
            // becomes empty.
            val text = when (stageMember.viewType) {
                ViewType.SCREEN_SHARE -> {
                    "${stageMember.name ?: ""}'s screen"
                }

                else -> {
                    if (currentConfigurations()?.userId == stageMember.rtcpUserId) {
                        stringResource(id = R.string.meeting_user_you)
                    } else {
                        if (stageMember.isGuest) {
                            "${stageMember.name ?: ""} (${stringResource(id = R.string.meeting_user_guest)})"
                        } else {
                            stageMember.name ?: ""
                        }
                    }
                }
            }

            // One line with an ellipsis within the budget; softWrap is not set here, unlike the
            // main player's label.
            Text(
                text = text,
                modifier = Modifier.requiredWidthIn(max = remainingWidth),
                style = labelMedium,
                color = lightOnPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            if (!stageMember.audioEnabled) {
                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    imageVector = Icons.Rounded.MicOff,
                    contentDescription = "mute Icon",
                    modifier = Modifier.size(16.dp),
                    tint = lightError
                )
            }

            if (!stageMember.videoEnabled) {
                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    imageVector = Icons.Rounded.VideocamOff,
                    contentDescription = "mute Icon",
                    modifier = Modifier.size(16.dp),
                    tint = lightError
                )
            }

            if (stageMember.audioEnabled && stageMember.speaking) {
                Spacer(modifier = Modifier.width(4.dp))
                SpeakingAnimation(16.dp)
            }
        }

        // Spotlight icon
        if (stageMember.isInSpotlight) {
            // The badge offset is converted to pixels and truncated by toInt. At density 2.625,
            // 10dp is 26.25px and gives an offset of (-26, -26).
            val density = LocalDensity.current
            val spotlightOffsetPx = with(density) { 10.dp.toPx() }
            
            // Keyed on the pixel value, so the offset lambda is rebuilt only when density changes
            // that number.
            val offsetLambda = remember<Density.() -> IntOffset>(spotlightOffsetPx) {
                { 
                    IntOffset(-spotlightOffsetPx.toInt(), -spotlightOffsetPx.toInt())
                }
            }
            
            Box(
                modifier = Modifier
                    .offset(offsetLambda)
                    .size(30.dp)
                    .align(Alignment.TopStart)
                    .clip(CircleShape)
                    .background(themeColor.copy(alpha = 0.8f))
                    .padding(6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_spotlight),
                    contentDescription = "spotlight_icon",
                    modifier = Modifier
                        .size(10.dp)
                        .align(Alignment.BottomEnd),
                    tint = lightOnPrimary
                )
            }
        }
        
        when {
            // The first match wins. A screen-share tile gets a button that only ever requests
            // landscape, and otherwise the local sharer's tile gets a plain share badge.
            stageMember.viewType == ViewType.SCREEN_SHARE -> {
                Button(
                    onClick = {
                        // Change just orientation
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    },
                    modifier = Modifier
                        .size(32.dp)
                        .align(Alignment.BottomEnd),
                    elevation = null,
                    shape = RoundedCornerShape(topStart = 8.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ssFullScreenBtnBg.copy(alpha = 0.8f)
                    ),
                    contentPadding = PaddingValues(8.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Fullscreen,
                        contentDescription = "Full Screen",
                        modifier = Modifier.padding(0.dp),
                        tint = lightOnPrimary
                    )
                }
            }

            isScreenSharer.value -> {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .size(32.dp)
                        .background(
                            color = ssFullScreenBtnBg.copy(alpha = 0.8f),
                            shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                        )
                        .align(Alignment.BottomEnd)
                        .padding(8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        imageVector = Icons.Rounded.ScreenShare,
                        "Screen Share Icon",
                        modifier = Modifier
                            .size(16.dp),
                        tint = lightOnPrimary
                    )
                }
            }
        }
    }
}

/**
 * Leave or end confirmation. All three texts read "end" only when configurations exist,
 * isEndActionAllowed is true and assignAndLeave is false; in every other case, including null
 * configurations, they read "leave".
 */
@Composable
fun AskConfirmationBeforeLeaveDialog(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    onDismissRequest: () -> Unit,
    confirmButtonClickAction: () -> Unit,
    dismissButtonClickAction: () -> Unit,
    assignAndLeave: Boolean = false
) {
    val shape= RoundedCornerShape(24.dp)
    // onDismissRequest fires on back or an outside tap; the caller decides whether that clears its
    // flag.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = confirmButtonClickAction,
                modifier = Modifier.padding(bottom = 24.dp),
                elevation = null,
                colors = ButtonDefaults.buttonColors(backgroundColor = customButtonDisabledBackground)
            ) {
                // The configurations lambda is called separately for the button, title and body
                // text, so each reads the value current when it composes.
                Text(
                    text = currentConfigurations()?.let {  configurationsFromZR_OR_SDK ->
                        if (configurationsFromZR_OR_SDK.isEndActionAllowed() && !assignAndLeave) stringResource(R.string.meeting_end) else stringResource(R.string.meeting_leave)
                    } ?: stringResource(R.string.meeting_leave),
                    color = lightOnError,
                    style = titleSmall
                )
            }
        },
        dismissButton = {
            Button(
                onClick = dismissButtonClickAction,
                modifier = Modifier.padding(bottom = 24.dp),
                elevation = null,
                colors = ButtonDefaults.buttonColors(backgroundColor = customButtonDisabledBackground)
            ) {
                Text(text = stringResource(R.string.meeting_cancel),color = darkOnSurfaceVariant, style = titleSmall)
            }
        },
        title = {
            Text(
                text = currentConfigurations()?.let { configurationsFromZR_OR_SDK ->
                    if (configurationsFromZR_OR_SDK.isEndActionAllowed() && !assignAndLeave) stringResource(R.string.meeting_end_meeting) else stringResource(R.string.meeting_leave_meeting)
                } ?: stringResource(R.string.meeting_leave_meeting),
                color = lightOnPrimary,
                style = headLineSmall
            )
        },
        text = {
            Text(
                text = currentConfigurations()?.let {  configurationsFromZR_OR_SDK ->
                    if (configurationsFromZR_OR_SDK.isEndActionAllowed() && !assignAndLeave) stringResource(R.string.meeting_end_confirm) else stringResource(R.string.meeting_leave_confirm)
                } ?: stringResource(R.string.meeting_leave_confirm),
                color = darkOnSurfaceVariant,
                style = bodyMedium
            )
        },
        shape = shape,
        backgroundColor = customButtonDisabledBackground
    )
}

// Formats a duration in milliseconds as hours and the remaining minutes.
private fun getFormattedTime(timeInMillis: Long): String {
    // toHours truncates, so 7,199,999 ms gives 1 hour. A negative input such as -120,000 ms gives
    // hours 0 and minutes -2, printed as "-2 min".
    val hour = TimeUnit.MILLISECONDS.toHours(timeInMillis)
    // Minutes are what is left after whole hours. For 7,500,000 ms, toMinutes gives 125, minus 120
    // leaves 5, giving "2 hours 5 mins". For 3,600,000 ms the minutes part is dropped and the
    // result is "1 hour".
    val minutes =
        TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - TimeUnit.HOURS.toMinutes(hour)

    // A unit is appended only with its count; minutes always show when there are no hours. For
    // example, 5,400,000 ms gives hour 1 and minutes 30, producing "1 hour 30 mins".
    return StringBuilder().append(if (hour == 0L) "" else "$hour")
        .append(if (hour == 0L) "" else if (hour > 1) " hours " else " hour ")
        .append(if (minutes == 0L && hour != 0L) "" else "$minutes")
        .append(if (minutes == 0L && hour != 0L) "" else if (minutes > 1) " mins" else " min").toString().trim()
}
