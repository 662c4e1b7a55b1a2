package com.zoho.rtcp_ui.ui

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.zoho.rtcp_ui.ui.viewmodel.ActiveSpeakerViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

// Top-level composable for the active speaker screen. Wires the view model state,
// side effects, back handling and permission and sheet state into the screen layout.
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ActiveSpeakerScreenUI() {

    val context = LocalContext.current


    // Scoped to the nearest ViewModelStoreOwner, so the same instance survives configuration
    // changes.
    val activeSpeakerViewModel: ActiveSpeakerViewModel = viewModel()

    // Stays ORIENTATION_PORTRAIT until handleOrientationChange updates it. Both the back handler
    // and ActiveSpeakerUI read it.
    val orientationDefaultLandscape = remember {
        mutableStateOf(Configuration.ORIENTATION_PORTRAIT)
    }

    // Runs once each time this composable enters composition. If the activity is recreated, init
    // is called again on the retained view model.
    LaunchedEffect(Unit) {
        activeSpeakerViewModel.init()

    }

    // Requires the composition's context to be the Activity itself. A wrapped context makes this
    // cast throw. rememberUpdatedState lets the back handler and endCall always reach the current
    // instance.
    val activity = rememberUpdatedState(
        context as Activity)

    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    var configuration = rememberUpdatedState(LocalConfiguration.current)

    val coroutineScope = rememberCoroutineScope()

    val systemUiController = rememberSystemUiController()

    // Both audio and camera permissions are tracked together and handed to the lifecycle observer
    // and the screen.
    val permissionsState = rememberMultiplePermissionsState(
        permissions = listOf(RECORD_AUDIO, CAMERA)
    )

    // Restarts on every configuration change. collectLatest cancels any orientation handling still
    // running for an older configuration.
    LaunchedEffect(configuration.value) {
        Log.d("RTCP", "LaunchedEffect configuration $configuration ")
        snapshotFlow { configuration.value }
            .collectLatest {configPortrait ->
                handleOrientationChange(
                    orientationDefaultLandscape,
                    systemUiController,
                    configPortrait,
                )
            }
    }
    // The observer is re-created and re-registered whenever the lifecycle owner changes, and is
    // removed when this effect leaves composition.
    DisposableEffect(key1 = lifecycleOwner.value) {
        val observer = ActiveSpeakerObserver(permissionsState, activeSpeakerViewModel,)
        lifecycleOwner.value.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.value.lifecycle.removeObserver(observer)
        }
    }

    // Back is always intercepted. While the loader shows, it ends the call and closes the screen.
    // In landscape it only switches back to portrait. Otherwise the view model may consume it
    // first.
    BackHandler(enabled = true) {
        if (activeSpeakerViewModel.showLoader.value){
            activity.value.finish()
            activeSpeakerViewModel.endCall()
        }else{
            if (orientationDefaultLandscape.value == Configuration.ORIENTATION_LANDSCAPE) {
                activity.value.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                // A false result means the view model did not handle back, so the activity is
                // closed.
                if (!activeSpeakerViewModel.backClickAction(coroutineScope)) {



                    activity.value.finish()
                }
            }
        }
    }


    // Re-runs each time showMoreButton changes value. The work is launched into the remembered
    // scope, not the effect's own scope, so a later key change does not cancel a
    // showMoreButtonAction that is still running.
    LaunchedEffect(
        activeSpeakerViewModel.showMoreButton.value
    ) {
        coroutineScope.launch {
            showMoreButtonAction(
                viewModel = activeSpeakerViewModel
            )
        }
    }

    // Called on every recomposition, not remembered.
    val getNavControllerUseCase = activeSpeakerViewModel.getNavControllerUseCase()
    ActiveSpeakerUI(
        getRTCPMeetingsConfigurations = activeSpeakerViewModel::getRTCPMeetingsConfigurations,
        themeColor = activeSpeakerViewModel.themeColor,
        localStagePlayer = activeSpeakerViewModel.localStagePlayer,
        stagePlayers = activeSpeakerViewModel.stagePlayers,
        mainStagePlayer = activeSpeakerViewModel.mainStagePlayer,
        showScrim = activeSpeakerViewModel.showScrim,
        notifyJoinRequest = activeSpeakerViewModel.notifyJoinRequest,
        showLoader = activeSpeakerViewModel.showLoader,
        isAudioReconnecting = activeSpeakerViewModel.isAudioReconnecting,
        isScreenShareReconnecting = activeSpeakerViewModel.isScreenShareReconnecting,
        isNetworkConnected = activeSpeakerViewModel.isNetworkConnected,
        isRecording = activeSpeakerViewModel.isRecording,
        meetingTitle = activeSpeakerViewModel.meetingTitle,
        meetingTimer = activeSpeakerViewModel.meetingTimer,
        participantCountState = activeSpeakerViewModel.participantsCount,
        joinRequestCountState = activeSpeakerViewModel.joinRequestCount,
        micMuted = activeSpeakerViewModel.micMuted,
        camMuted = activeSpeakerViewModel.camMuted,
        currentAudioSource = activeSpeakerViewModel.currentAudioSource,
        bluetoothDeviceName = activeSpeakerViewModel.bluetoothDeviceName,
        updateOutputAudioSource = activeSpeakerViewModel::updateOutputAudioSource,
        endCall = {
            activity.value.finish()
            activeSpeakerViewModel.endCall()
        },
        showControlsAction = activeSpeakerViewModel::showControlsAction,
        updateMicState = activeSpeakerViewModel::updateMicState,
        updateCameraState = activeSpeakerViewModel::updateCameraState,
        rotateCamera = activeSpeakerViewModel::rotateCamera,
        getNavControllerUseCase = getNavControllerUseCase,
        isFromZR = false,
        orientationDefaultLandscape = orientationDefaultLandscape,
        showLocalUserInAudioOnly = activeSpeakerViewModel.showLocalUserInPip,
        hadParticipantsJoined = activeSpeakerViewModel.hadParticipantsJoined,
        mirrorVideo = activeSpeakerViewModel.mirrorVideo,
        selectAudioSheetState = activeSpeakerViewModel.selectAudioSheetState,
        showMuteState = activeSpeakerViewModel.showMuteSnackBarState,
        showUnMuteState = activeSpeakerViewModel.showUnMuteSnackBarState,
        showUnMuteRestrictedState = activeSpeakerViewModel.showUnMuteRestrictedSnackBarState,
        showAllowUnMuteState = activeSpeakerViewModel.showAllowUnMuteSnackBarState,
        showAssignedAsHostState = activeSpeakerViewModel.showAssignedAsHostSnackBarState,
        showAssignedAsCoHostState = activeSpeakerViewModel.showAssignedAsCoHostSnackBarState,
        showRemovedAsCoHostState = activeSpeakerViewModel.showRemovedAsCoHostSnackBarState,
        showRecordingToggleState = activeSpeakerViewModel.recordingSnackBarState,
        showMaxHourBannerState = activeSpeakerViewModel.durationExpiryBannerSnackBarState,
        showDurationExpiryDialogState = activeSpeakerViewModel.showDurationExpiryAlertState,
        showMoreButton = activeSpeakerViewModel.showMoreButton,
        showLeaveConfirmationDialog = activeSpeakerViewModel.showLeaveConfirmationDialog,
        meetingActions = activeSpeakerViewModel.meetingActions,
        dismissMuteSnackBar = activeSpeakerViewModel::dismissMuteSnackBar,
        dismissUnMuteSnackBar = activeSpeakerViewModel::dismissUnMuteSnackBar,
        dismissUnMuteRestrictSnackBar = activeSpeakerViewModel::dismissUnMuteRestrictSnackBar,
        dismissAllowUnMuteSnackBar = activeSpeakerViewModel::dismissAllowUnMuteSnackBar,
        dismissAssignedAsHostSnackBar = activeSpeakerViewModel::dismissAssignedAsHostSnackBar,
        dismissAssignedAsCoHostSnackBar = activeSpeakerViewModel::dismissAssignedAsCoHostSnackBar,
        dismissRemovedAsCoHostSnackBar = activeSpeakerViewModel::dismissRemovedAsCoHostSnackBar,
        dismissRecordingNotifierSnackBar = activeSpeakerViewModel::dismissRecordingNotifierSnackBar,
        dismissDurationExpiryBannerSnackBar = activeSpeakerViewModel::dismissDurationExpiryBannerSnackBar,
        askConfirmationBeforeLeave = activeSpeakerViewModel::askConfirmationBeforeLeave,
        showEndCallSheetState = activeSpeakerViewModel.showEndCallSheetState,
        showMoreOptionSheetState = activeSpeakerViewModel.showMoreOptionSheetState,
        coroutineScope,
        permissionsState = permissionsState,
        permissionRationale = activeSpeakerViewModel.showRationale
    )
    // Resetting to NONE on dismiss is what hides the dialog again.
    ShowRationaleDialog(activeSpeakerViewModel.showRationale.value) {
        activeSpeakerViewModel.showRationale.value = PermissionsRationale.NONE
    }
}
