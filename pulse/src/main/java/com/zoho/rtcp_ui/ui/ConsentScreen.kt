/*
 * Builds the pre-meeting screen where the user previews their camera, sets mic, camera and audio
 * output, edits a display name and then starts or joins a meeting. ConsentScreenBottomSheet reads
 * and writes state on ConsentScreenViewModel, runs the permission flow through Accompanist
 * permission states, and passes plain state and callbacks into the stateless
 * ConsentScreenContainer. Microphone and camera are requested as soon as the screen appears.
 * Bluetooth and phone-state grants decide whether audio starts and whether a phone-state receiver
 * is registered. Any permission that still needs the user's help is written to showRationale,
 * which ShowRationaleDialog turns into a title, text and button actions until it is reset to NONE.
 */
package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.BluetoothConnected
import androidx.compose.material.icons.rounded.Cameraswitch
import androidx.compose.material.icons.rounded.PhoneInTalk
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.CircleShape
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.ui.components.AudioSelectBottomSheet
import com.zoho.rtcp_ui.ui.components.ConsentScreenTopBar
import com.zoho.rtcp_ui.ui.components.MicButton
import com.zoho.rtcp_ui.ui.components.VideoOffButton
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcp_ui.ui.theme.*
import com.zoho.rtcp_ui.ui.viewmodel.ConsentScreenViewModel
import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.meetingsclient.domain.getOriginalUserIdFromRTCPUserId
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo
import kotlinx.coroutines.launch
import org.webrtc.RendererCommon

@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
internal fun ConsentScreenBottomSheet(
    consentScreenViewModel: ConsentScreenViewModel,
) {
    // The safe cast yields null when the context is not an Activity, and the orientation, back and
    // close steps then do nothing. Callbacks read activity.value, so they always use the current
    // Activity instead of the one captured when they were created.
    val activity = rememberUpdatedState(newValue = LocalContext.current as? Activity)
    // Kept as updated state so the DisposableEffects below key on, and attach observers to, the
    // lifecycle owner that is current now.
    val lifecycleOwner = rememberUpdatedState(newValue = LocalLifecycleOwner.current)

    // Bottom-sheet show and hide are launched in this scope because they are suspending and cannot
    // run directly inside click or back handlers.
    val scope = rememberCoroutineScope()

    // The Unit key runs init once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit, block = {
        consentScreenViewModel.init()
    })

    // This runs on every recomposition but only changes an unspecified orientation, so an
    // orientation the host Activity has already requested is kept. Otherwise the screen is pinned
    // to portrait.
    activity.value?.run {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    // Back first closes the audio sheet if it is open. Only when the sheet is hidden does it close
    // the Activity and stop the shared meeting service, matching the top-bar back action.
    BackHandler(enabled = true, onBack = {
        if (consentScreenViewModel.audioBottomSheetState.isVisible) {
            scope.launch {
                hideAudioBottomSheetOnStart(consentScreenViewModel)
            }
        } else {
            activity.value?.finish()
            MeetingService.sharedInstance?.stopService()
        }
    })

    val context = LocalContext.current
    // Messages are resolved here because stringResource is composable and cannot be called inside
    // the LaunchedEffect body.
    val timeoutMessage = stringResource(R.string.meeting_start_join_failure)
    val failureMessage = stringResource(R.string.meeting_api_failure)
    // Keyed on both flag values, so a toast shows only when one of them changes. If both are true,
    // only the timeout message is shown. A flag set to true again while it is already true shows
    // nothing new.
    LaunchedEffect(consentScreenViewModel.timeoutError.value, consentScreenViewModel.failureError.value) {
        if (consentScreenViewModel.timeoutError.value) {
            Toast.makeText(context, timeoutMessage, Toast.LENGTH_LONG).show()
        } else if (consentScreenViewModel.failureError.value) {
            Toast.makeText(context, failureMessage, Toast.LENGTH_LONG).show()
        }
    }


    // BLUETOOTH_CONNECT exists only from API 31 (S), so the effects below treat older devices as
    // if it were granted.
    val bluetoothConnectPermissionState = rememberPermissionState(permission = android.Manifest.permission.BLUETOOTH_CONNECT)

    // The phone-state permission gates registerPhoneStateReceiver further down.
    val manageCallPermissionState = rememberPermissionState(permission = android.Manifest.permission.READ_PHONE_STATE)

    // Reruns whenever the Bluetooth grant flips. When Bluetooth is usable (granted, or below S),
    // audio is enabled with the true flag, and a missing phone-state grant queues the MANAGE_CALLS
    // rationale. On S and above without the grant, the BLUETOOTH rationale is queued instead, so
    // Bluetooth is asked about before phone calls.
    LaunchedEffect(key1 = bluetoothConnectPermissionState.status == PermissionStatus.Granted, block = {
        if (bluetoothConnectPermissionState.status == PermissionStatus.Granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            consentScreenViewModel.enableAudioTrack(true)
            if (manageCallPermissionState.status != PermissionStatus.Granted) {
                consentScreenViewModel.showRationale.value = PermissionsRationale.MANAGE_CALLS
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                consentScreenViewModel.showRationale.value = PermissionsRationale.BLUETOOTH
            }
        }
    })

    // Reruns when the phone-state grant flips. Once it is granted the receiver is registered.
    // While it is missing, the MANAGE_CALLS rationale is raised only after the Bluetooth condition
    // is met, so it never replaces a pending BLUETOOTH rationale. The write is skipped if that
    // rationale is already set.
    LaunchedEffect(key1 = manageCallPermissionState.status == PermissionStatus.Granted, block = {
        if (manageCallPermissionState.status == PermissionStatus.Granted) {
            consentScreenViewModel.registerPhoneStateReceiver()
        } else {
            if (bluetoothConnectPermissionState.status == PermissionStatus.Granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (consentScreenViewModel.showRationale.value != PermissionsRationale.MANAGE_CALLS) {
                    consentScreenViewModel.showRationale.value = PermissionsRationale.MANAGE_CALLS
                }
            }
        }
    })

    // The list order is relied on throughout: permissions[0] is RECORD_AUDIO and permissions[1] is
    // CAMERA. Reordering this list changes every indexed check in the file.
    val multiplePermissionsState = rememberMultiplePermissionsState(permissions = listOf(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA))


    // The two keys are the mic and camera grant booleans, so the block reruns when either grant
    // changes, for example after a system dialog or a return from settings. Audio-only meetings
    // look only at the microphone. Other meetings request whatever is missing and then enable or
    // switch off each track by its own grant.
    LaunchedEffect(key1 = multiplePermissionsState.permissions[0].status == PermissionStatus.Granted, multiplePermissionsState.permissions[1].status == PermissionStatus.Granted, block = {
        if (consentScreenViewModel.audioOnly) {
            if (multiplePermissionsState.permissions[0].status != PermissionStatus.Granted) {
                // Requests the mic through the system dialog. Audio is enabled below only if the
                // mic is not in revokedPermissions at that point.
                requestForSinglePermission(multiplePermissionsState.permissions[0])
                if (multiplePermissionsState.revokedPermissions.contains(multiplePermissionsState.permissions[0]).not()) {
                    consentScreenViewModel.enableAudioTrack()
                }
            } else {
                consentScreenViewModel.enableAudioTrack()
            }

        } else {
            if (!multiplePermissionsState.allPermissionsGranted) {
                // With rationale needed, this yields MIC, CAM or COMBINED. Otherwise it launches
                // the system request and yields NONE. NONE is filtered out so it never clears a
                // rationale that is already queued.
                requestForMultiplePermission(multiplePermissionsState, multiplePermissionsState.revokedPermissions) {
                    if (it != PermissionsRationale.NONE) consentScreenViewModel.showRationale.value = it
                }

                // Revoked states are reduced to their permission names so each track can be
                // checked by name below.
                val revokedPermissionsList = arrayListOf<String>()

                multiplePermissionsState.revokedPermissions.forEach { permissionState ->
                    revokedPermissionsList.add(permissionState.permission)
                }

                // A revoked mic sets the mic status off instead of enabling audio, so the mic
                // button shows muted. The camera branch below does the same for video.
                if (revokedPermissionsList.contains(android.Manifest.permission.RECORD_AUDIO).not()) {
                    consentScreenViewModel.enableAudioTrack()
                } else {
                    consentScreenViewModel.updateMicStatus(false)
                }
                if (revokedPermissionsList.contains(android.Manifest.permission.CAMERA).not()) {
                    consentScreenViewModel.enableVideoTrack()
                } else {
                    consentScreenViewModel.updateCamStatus(false)
                }
            } else {
                // Both permissions are granted, so both local tracks are started directly.
                consentScreenViewModel.enableAudioTrack()
                consentScreenViewModel.enableVideoTrack()

            }
        }
    })


    // On each resume while the mic or camera is still not granted, this calls
    // checkCamMicPermissionAllowed and calls disableCamMic only when that returns non-null. Keying
    // on the lifecycle owner moves the observer to a new owner, and onDispose removes it from the
    // owner it was added to.
    DisposableEffect(key1 = lifecycleOwner.value, effect = {
        val observer = LifecycleEventObserver { _, event ->
            if ((event == Lifecycle.Event.ON_RESUME && multiplePermissionsState.permissions[0].status != PermissionStatus.Granted) || (event == Lifecycle.Event.ON_RESUME && multiplePermissionsState.permissions[1].status != PermissionStatus.Granted)) {
                consentScreenViewModel.checkCamMicPermissionAllowed()?.let {
                    consentScreenViewModel.disableCamMic()
                }
            }
        }
        lifecycleOwner.value.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.value.lifecycle.removeObserver(observer) }
    })
    // The preview camera pauses while the app is in the background and resumes on return.
    DisposableEffect(key1 = lifecycleOwner.value) {
        // A second observer on the same lifecycle. The object it returns is the dispose result
        // that DisposableEffect requires.
        val observer = PermissionPauseObserver(multiplePermissionsState, consentScreenViewModel)
        lifecycleOwner.value.lifecycle.addObserver(observer)
        ConsentLifecycleDisposable(lifecycleOwner, observer)
    }

    // Configurations are passed as a lambda so the container reads them fresh each time it draws
    // the avatar or stores a frame, rather than a value fixed at this call.
    ConsentScreenContainer(currentConfigurations = {
        consentScreenViewModel.getRTCPMeetingsConfigurations()
    },
        userDisplayName = consentScreenViewModel.userDisplayName,
        themeColor = consentScreenViewModel.themeColor,
        topBarTitle = consentScreenViewModel.meetingTitle,
        topBarIcon = Icons.Rounded.ArrowBack,
        allowDisplayNameEdit = consentScreenViewModel.allowDisplayNameEdit,
        isRecording = consentScreenViewModel.isRecording,
        audioOnly = consentScreenViewModel.audioOnly,
        buttonText = if (consentScreenViewModel.viewType == "CREATE") stringResource(id = R.string.meeting_start_button_text) else stringResource(
            id = R.string.meeting_join_button_text
        ),
        buttonLoadingText = if (consentScreenViewModel.viewType == "CREATE") stringResource(id = R.string.meeting_start_button_loading_text) else stringResource(
            id = R.string.meeting_join_button_loading_text
        ),
        isInitializing = consentScreenViewModel.isInitializing,
        isCreateJoinLoading = consentScreenViewModel.isCreateJoinLoading,
        backClickAction = {
            activity.value?.finish()
            MeetingService.sharedInstance?.stopService()
        },
        audioSourceIcon = when (consentScreenViewModel.selectedAudioSource.value) {
            is AudioSource.BLUETOOTH -> Icons.Rounded.BluetoothConnected
            is AudioSource.EARPIECE -> Icons.Rounded.PhoneInTalk
            is AudioSource.SPEAKER -> Icons.Rounded.VolumeUp
            is AudioSource.NONE -> Icons.Rounded.VolumeOff

        },
        micMuted = consentScreenViewModel.enableAudio.value.not(),
        onMicStatusChanged = {
            if (multiplePermissionsState.revokedPermissions.contains(multiplePermissionsState.permissions[0])) {
                // The mic was asked for at start, so a rationale is due only if it was refused
                // once: the system request is launched then, as the system still shows its dialog.
                // Refused for good, below M or with no activity, the app's mic dialog is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.value?.shouldShowRequestPermissionRationale(multiplePermissionsState.permissions[0].permission) == true) {
                    // Relaunches the system request. The mic toggle stays unchanged until the
                    // grant changes and the effect above runs again.
                    requestForSinglePermission(multiplePermissionsState.permissions[0])
                } else {
                    consentScreenViewModel.showRationale.value = PermissionsRationale.MIC
                }
            } else {
                // The mic is usable, so the click just flips the current audio state.
                consentScreenViewModel.updateMicStatus(consentScreenViewModel.enableAudio.value.not())
            }
        },
        audioSourceClickAction = {
            if (consentScreenViewModel.audioBottomSheetState.isVisible) {
                scope.launch { hideAudioBottomSheet(consentScreenViewModel) }
            } else {
                scope.launch { showAudioBottomSheet(consentScreenViewModel) }
            }
        },
        showVideo = consentScreenViewModel.enableVideo,
        onVideoStatusChanged = {
            if (multiplePermissionsState.revokedPermissions.contains(multiplePermissionsState.permissions[1])) {
                // Mirrors the mic logic for the camera at index 1. The system request is
                // relaunched when a rationale is due, and the app's CAM dialog is shown otherwise.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.value?.shouldShowRequestPermissionRationale(multiplePermissionsState.permissions[1].permission) == true) {
                    requestForSinglePermission(multiplePermissionsState.permissions[1])
                } else {
                    consentScreenViewModel.showRationale.value = PermissionsRationale.CAM
                }
            } else {
                // The camera is usable, so the click flips the current video state.
                consentScreenViewModel.updateCamStatus(consentScreenViewModel.enableVideo.value.not())
            }
        },
        startMeetingClickAction = {
            consentScreenViewModel.startJoinGroupCall()
        }, rotateCameraAction = consentScreenViewModel::rotateCamera,
        {
            // These two lambdas come after the named rotateCameraAction and bind by position to
            // saveCurrentBitmap and getCurrentBitmap. Frames are stored and read back by user id
            // string.
            name, bitmap -> consentScreenViewModel.saveCurrentBitmap(name, bitmap)
        }, {
            consentScreenViewModel.getCurrentBitmap(it)
        },
        localMeetingVideo = consentScreenViewModel.localMeetingVideo,
        mirrorVideo = consentScreenViewModel.mirrorVideo
    )

    // The dialog is driven only by showRationale. Dismissing it writes NONE, which hides it and
    // lets the permission effects raise another rationale later.
    ShowRationaleDialog(consentScreenViewModel.showRationale.value,
        bluetoothPermissionState = bluetoothConnectPermissionState,
        manageCallPermissionState = manageCallPermissionState,
        dismissAction = {
            consentScreenViewModel.showRationale.value = PermissionsRationale.NONE
        })

    // The layout's own content is empty, so only the sheet shows. Its visibility comes entirely
    // from audioBottomSheetState, the same state the back handler and the audio button check.
    ModalBottomSheetLayout(
        sheetContent = {
            AudioSelectBottomSheet(
                consentScreenViewModel.themeColor,
                consentScreenViewModel.selectedAudioSource,
                consentScreenViewModel.bluetoothDevice,
                AudioSourceSelectedHandler(scope, consentScreenViewModel)
            )
        },
        sheetState = consentScreenViewModel.audioBottomSheetState,
        sheetShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)) {

    }
}

/**
 * Stateless layout of the preview: everything it shows or changes arrives as MutableState or
 * callbacks. Buttons that change mic, camera or meeting state are disabled while isInitializing or
 * isCreateJoinLoading is true.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ConsentScreenContainer(currentConfigurations: () -> RTCPMeetingsConfigurations?, userDisplayName: MutableState<TextFieldValue>, themeColor: Color, topBarTitle: MutableState<String>, topBarIcon: ImageVector, allowDisplayNameEdit: MutableState<Boolean>, isRecording: MutableState<Boolean>, audioOnly: Boolean, buttonText: String, buttonLoadingText: String, isInitializing: MutableState<Boolean>, isCreateJoinLoading: MutableState<Boolean>, backClickAction: () -> Unit, audioSourceIcon: ImageVector, micMuted: Boolean, onMicStatusChanged: () -> Unit, audioSourceClickAction: () -> Unit, showVideo: MutableState<Boolean>, onVideoStatusChanged: () -> Unit, startMeetingClickAction: () -> Unit, rotateCameraAction: () -> Unit, saveCurrentBitmap: (String, Bitmap) -> Unit, getCurrentBitmap: (String) -> Bitmap?, localMeetingVideo: MutableState<RTCPMeetingVideo?>, mirrorVideo: MutableState<Boolean?>) {

    // Reads the physical display metrics from the system resources, not from this composition's
    // context.
    val displayMetrics by lazy { Resources.getSystem().displayMetrics }

    val density = displayMetrics.density

    // Logs the screen size in dp as pixels divided by density. For example, 1080 px wide at
    // density 2.75 logs about 392.7.
    Log.d("ScrennDimensions", "screenTotalHeightDp -> ${displayMetrics.heightPixels / density} \nscreenTotalWidthDp -> ${displayMetrics.widthPixels / density} \ndensity -> $density")
    // Kept as updated state so the keyboard-done, focus-loss and audio-button lambdas hide
    // whichever keyboard controller is current.
    val keyBoardController = rememberUpdatedState(newValue = LocalSoftwareKeyboardController.current)


    // The whole screen scrolls vertically, and the padding keeps content clear of the status bar,
    // navigation bar and the open keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The focus requester, focus manager and last-seen focus flag belong to the
            // display-name field below.
            val focusRequester = remember { FocusRequester() }
            val focusManager = rememberUpdatedState(newValue = LocalFocusManager.current)
            val focusState = remember { mutableStateOf(false) }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // BoxWithConstraints exposes maxWidth and maxHeight, which size the saved-frame
                // image so it fills the card.
                BoxWithConstraints(
                    modifier = Modifier
                        .padding(8.dp)
                        .background(listCardBackground, RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // The avatar is drawn only when configurations exist. Both !! assertions throw
                    // if they exist but have no userId.
                    currentConfigurations.invoke()?.let {
                        MeetingUserDp(
                            modifier = Modifier
                                .size(64.dp)
                                .align(Alignment.Center)
                                .clip(shape = CircleShape),
                            contentScale = ContentScale.Crop,
                            rtcpMeetingsMember = RTCPMeetingsMember(
                                userId = it.userId?.getOriginalUserIdFromRTCPUserId()!!,
                                rtcpUserId = it.userId!!,
                                name = it.username
                            ), thumbnail = true
                        )
                    }
                    // Drawn after the avatar, so the renderer sits on top of it whenever there is
                    // a local video.
                    localMeetingVideo.value?.let { videoItem ->
                        MeetingVideoRenderer(
                            modifier = Modifier.clip(RoundedCornerShape(8.dp)),
                            meetingVideo = videoItem,
                            cameraEnabled = showVideo,
                            scaleType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED,
                            mirrorVideo = mirrorVideo,
                            dispatchBitmap = { bitmap ->
                                currentConfigurations.invoke()?.userId?.let { userId ->
                                    saveCurrentBitmap(userId, bitmap)
                                }
                            },
                            noVideoContent = {
                                // Last saved frame of the local user, shown while the video is off
                                currentConfigurations.invoke()?.userId?.let { userId ->
                                    getCurrentBitmap(userId)?.let { bitmap ->
                                        if (!showVideo.value) {
                                            // The stored frame is shown only while the camera is
                                            // off. With no stored frame, nothing covers the
                                            // avatar.
                                            Image(
                                                bitmap = bitmap.asImageBitmap(),
                                                contentDescription = null,
                                                modifier = Modifier.size(maxWidth, maxHeight),
                                                contentScale = ContentScale.Crop
                                            )
                                        }
                                    }
                                }
                            }
                        )
                    }

                }
                // The control row is anchored to the bottom of the preview box, 32 dp above its
                // edge plus the 32 dp spacer below it.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Audio-only meetings show only the mic button. Otherwise the video button
                    // sits next to it.
                    if (audioOnly) {
                        MicButton(
                            buttonSize = 56.dp, enabled = isCreateJoinLoading.value.not() && isInitializing.value.not(), micMuted = micMuted, onMicStatusChanged = onMicStatusChanged
                        )


                    } else {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,

                            ) {
                            MicButton(
                                buttonSize = 56.dp,
                                enabled = isCreateJoinLoading.value.not() && isInitializing.value.not(),
                                micMuted = micMuted,
                                onMicStatusChanged = onMicStatusChanged
                            )
                            Spacer(modifier = Modifier.width(24.dp))
                            VideoOffButton(
                                buttonSize = 56.dp,
                                enabled = isCreateJoinLoading.value.not() && isInitializing.value.not(),
                                videoOff = showVideo.value.not(),
                                onVideoOffStatusChanged = onVideoStatusChanged
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(32.dp))
                }

            }
            // Shown only when isRecording is true.
            if (isRecording.value) {
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Image(painter = painterResource(id = R.drawable.ic_recording_indicator), contentDescription = "recording_icon", modifier = Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = stringResource(R.string.meeting_recorded), color = lightOnPrimary, style = bodySmall)
                }
            }
            // The name field and its counter appear only when editing is allowed. The start button
            // below checks the name either way.
            if (allowDisplayNameEdit.value) {
                OutlinedTextField(
                    value = userDisplayName.value,
                    onValueChange = {
                        if (it.text.length <= 30) {
                            userDisplayName.value = it
                        }
                    },
                    textStyle = bodyLarge.copy(color = lightOnPrimary),
                    label = { Text(text = "Display name") },
                    keyboardOptions = KeyboardOptions.Default.copy(capitalization = KeyboardCapitalization.Words, keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
                    singleLine = true,
                    keyboardActions = KeyboardActions(onDone = { keyBoardController.value?.hide(); focusManager.value.clearFocus(true) }),
                    isError = userDisplayName.value.text.isBlank(),
                    shape = RoundedCornerShape(4.dp),
                    colors = TextFieldDefaults.outlinedTextFieldColors(textColor = lightOnPrimary, cursorColor = lightOnPrimary, errorCursorColor = themeColor, focusedBorderColor = themeColor, unfocusedBorderColor = secondaryButtonBorder, errorBorderColor = lightError, errorLabelColor = darkOnSurfaceVariant),
                    modifier = Modifier
                        .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 4.dp)
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onFocusChanged {
                            // Acts only on a real change in focus, and hides the keyboard when
                            // focus leaves the field.
                            if (focusState.value != it.isFocused) {
                                focusState.value = it.isFocused
                                if (!it.isFocused) {
                                    keyBoardController.value?.hide()
                                }
                            }
                        }
                )
                // Shows the characters left out of 30. For example, a 26-character name shows 4 in
                // the error colour, because the colour turns red from 25 characters on.
                Text(text = (30 - userDisplayName.value.text.length).toString(),
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(start = 16.dp, end = 16.dp)
                        .align(Alignment.End),
                    style = bodySmall,
                    color = if (userDisplayName.value.text.length >= 25) lightError else lightOnPrimary)
            }
        }
        // Enabled only when nothing is loading or initializing and the name is not blank.
        // isNotBlank alone already rules out the empty case.
        Button(
            onClick = startMeetingClickAction,
            modifier = Modifier
                .padding(start = 40.dp, top = 24.dp, end = 40.dp, bottom = 32.dp)
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally),
            enabled = isCreateJoinLoading.value.not() && isInitializing.value.not() && userDisplayName.value.text.isNotEmpty() && userDisplayName.value.text.isNotBlank(),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = themeColor, disabledBackgroundColor = customButtonDisabledBackground),
            contentPadding = PaddingValues(start = 56.dp, top = 14.dp, end = 56.dp, bottom = 14.dp),

            ) {
            // The spinner shows while either flag is true.
            if (isCreateJoinLoading.value || isInitializing.value) {
                CircularInfiniteProgressBar(modifier = Modifier.size(20.dp), color = bottomSheetDefault, isDisplayed = true)
                Spacer(modifier = Modifier.width(8.dp))

            }
            // Label priority is initializing text first, then the loading text, then the normal
            // start or join text.
            Text(text = if (isInitializing.value) stringResource(id = R.string.meeting_initialize_text) else if (isCreateJoinLoading.value) buttonLoadingText else buttonText, color = lightOnPrimary, style = labelLarge)
        }
    }

    // Tapping the audio button hides the keyboard before toggling the sheet, so the sheet is not
    // opened under the keyboard.
    ConsentScreenTopBar(
        topBarTitle = topBarTitle.value,
        backIcon = topBarIcon,
        backClickAction = backClickAction,
        audioIcon = audioSourceIcon,
        audioSelectAction = {
            keyBoardController.value?.hide()
            audioSourceClickAction.invoke()
        },
        flipCamIcon = Icons.Rounded.Cameraswitch,
        flipCamAction = rotateCameraAction, showVideo = showVideo
    )
}


/**
 * Maps one rationale value to a dialog title, body, confirm label and confirm action. It fades the
 * dialog in for any value but NONE.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ShowRationaleDialog(permissionRationale: PermissionsRationale, bluetoothPermissionState: PermissionState? = null, manageCallPermissionState: PermissionState? = null, dismissAction: () -> Unit) {
    Log.d("permission", "ShowRationaleDialog $permissionRationale")

    // The hard cast throws if the composition context is not an Activity. The activity is needed
    // for the rationale checks and for launching settings.
    val activity = LocalContext.current as Activity
    AnimatedVisibility(visible = permissionRationale != PermissionsRationale.NONE, enter = fadeIn(), exit = fadeOut()) {

        // A state that was not passed in counts as not granted.
        val isBluetoothPermissionGranted = bluetoothPermissionState?.status == PermissionStatus.Granted

        val isManageCallsPermissionGranted = manageCallPermissionState?.status == PermissionStatus.Granted

        val applicationName = stringResource(id = R.string.app_name)

        val dialogTitle = when (permissionRationale) {
            // Above R means API 31 (S) or later, where Bluetooth and phone-call access are added
            // to the combined wording. Older versions get the camera and microphone text only.
            PermissionsRationale.COMBINED -> if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                if (!isBluetoothPermissionGranted && !isManageCallsPermissionGranted) {
                    "Allow $applicationName to access camera, microphone, bluetooth and manage phone calls"
                } else if (isBluetoothPermissionGranted && !isManageCallsPermissionGranted) {
                    "Allow $applicationName to access camera, microphone and manage phone calls"
                } else if (!(isBluetoothPermissionGranted && isManageCallsPermissionGranted)) {
                    "Allow $applicationName to access camera, microphone and bluetooth"
                } else {
                    "Allow $applicationName to access camera and microphone"
                }


            } else {
                "Allow $applicationName to access camera and microphone"
            }

            // Single-permission titles. NONE gets an empty string, but the dialog is hidden for
            // NONE anyway.
            PermissionsRationale.CAM -> "Allow $applicationName to access camera"
            PermissionsRationale.MIC -> "Allow $applicationName to access microphone"
            PermissionsRationale.BLUETOOTH -> "Allow $applicationName to access nearby devices (bluetooth)"
            PermissionsRationale.MANAGE_CALLS -> "Allow $applicationName to manage phone calls"
            else -> ""
        }

        val dialogText = when (permissionRationale) {
            // Same four-way split as the title, so title and body always describe the same set of
            // permissions.
            PermissionsRationale.COMBINED -> if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                if (!isBluetoothPermissionGranted && !isManageCallsPermissionGranted) {
                    "To speak and share your video on meetings, and use your nearby(bluetooth) device, and to make sure your carrier call are not disturbed, allow $applicationName to access camera, microphone, nearby(bluetooth devices) and manage phone calls."
                } else if (isBluetoothPermissionGranted && !isManageCallsPermissionGranted) {
                    "To speak and share your video on meetings, and to make sure your carrier call are not disturbed, allow $applicationName to access camera, microphone and manage phone calls."
                } else if (!(isBluetoothPermissionGranted && isManageCallsPermissionGranted)) {
                    "To speak and share your video on meetings, and use your nearby(bluetooth) device, allow $applicationName to access camera, microphone and nearby(bluetooth devices)."
                } else {
                    "To speak and share your video on meetings, allow $applicationName to access camera and microphone."
                }

            } else {
                "To speak and share your video on meetings, allow $applicationName to access camera and microphone."
            }

            PermissionsRationale.CAM -> "To share your video on meetings, allow $applicationName to access camera."
            PermissionsRationale.MIC -> "To speak on meetings, allow $applicationName to access microphone."
            PermissionsRationale.BLUETOOTH -> "To use bluetooth devices for meetings, allow $applicationName to access nearby devices (bluetooth)."
            PermissionsRationale.MANAGE_CALLS -> "To start and join meetings on $applicationName, $applicationName needs to know whether you are on an active call so that your carrier calls are not disturbed."
            else -> ""
        }

        val positiveButtonText = when (permissionRationale) {
            // Shows "Continue" when a state was passed and either the API is below M or the system
            // reports no rationale to show. Any other case, and every other rationale, shows "Go
            // to settings".
            PermissionsRationale.BLUETOOTH -> if ((bluetoothPermissionState != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !activity.shouldShowRequestPermissionRationale(android.Manifest.permission.BLUETOOTH_CONNECT))) "Continue" else "Go to settings"
            PermissionsRationale.MANAGE_CALLS -> if ((manageCallPermissionState != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !activity.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE))) "Continue" else "Go to settings"
            else -> "Go to settings"
        }

        // COMBINED, CAM and MIC always open this app's details page in system settings and then
        // dismiss. They never relaunch a system request.
        val positiveAction = when (permissionRationale) {
            PermissionsRationale.COMBINED -> {
                {
                    // The package-scheme URI names this app, so the settings screen opens on its
                    // own details page. FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
                    val detailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                    val uri = Uri.fromParts("package", activity.packageName, null)
                    detailIntent.data = uri
                    detailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(detailIntent)
                    dismissAction.invoke()
                }
            }

            PermissionsRationale.CAM -> {
                {
                    val detailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                    val uri = Uri.fromParts("package", activity.packageName, null)
                    detailIntent.data = uri
                    detailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(detailIntent)
                    dismissAction.invoke()

                }
            }

            PermissionsRationale.MIC -> {
                {
                    val detailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                    val uri = Uri.fromParts("package", activity.packageName, null)
                    detailIntent.data = uri
                    detailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(detailIntent)
                    dismissAction.invoke()

                }
            }

            PermissionsRationale.BLUETOOTH -> {
                {
                    // Uses the same test as the button label, so "Continue" always requests and
                    // "Go to settings" always opens settings.
                    if ((bluetoothPermissionState != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !activity.shouldShowRequestPermissionRationale(android.Manifest.permission.BLUETOOTH_CONNECT))) {
                        // Dismisses before requesting, so the rationale is already cleared when
                        // the system dialog appears and the effects can set it again on a refusal.
                        dismissAction()
                        bluetoothPermissionState.launchPermissionRequest()
                    } else {
                        val detailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", activity.packageName, null)
                        detailIntent.data = uri
                        detailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(detailIntent)
                        dismissAction.invoke()

                    }
                }
            }

            PermissionsRationale.MANAGE_CALLS -> {
                {
                    // Same decision as the Bluetooth case, but for READ_PHONE_STATE.
                    if ((manageCallPermissionState != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !activity.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE))) {
                        dismissAction()
                        manageCallPermissionState.launchPermissionRequest()
                    } else {
                        val detailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", activity.packageName, null)
                        detailIntent.data = uri
                        detailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(detailIntent)
                        dismissAction.invoke()

                    }
                }
            }

            else -> {
                {}
            }
        }

        // Label for the dismiss button, which only clears the rationale.
        val positiveText = "Not now"

        val negativeAction = {
            dismissAction.invoke()

        }
        // show dialog
        when (permissionRationale) {
            // The dialog appears only for the five real rationales. Outside taps and back go to
            // dismissAction, like "Not now".
            PermissionsRationale.COMBINED, PermissionsRationale.CAM, PermissionsRationale.MIC, PermissionsRationale.BLUETOOTH, PermissionsRationale.MANAGE_CALLS ->
                PermissionRequestAlertDialog(dialogTitle = dialogTitle, dialogText = dialogText, onDismissRequest = dismissAction, confirmButtonText = positiveButtonText, confirmButtonClickAction = positiveAction, dismissButtonText = positiveText, dismissButtonClickAction = negativeAction)

            else -> {}
        }
    }
}


/**
 * A Material AlertDialog with both buttons styled alike. The caller decides what each button does.
 */
@Composable fun PermissionRequestAlertDialog(dialogTitle: String, dialogText: String, onDismissRequest: () -> Unit, confirmButtonText: String, confirmButtonClickAction: () -> Unit, dismissButtonText: String, dismissButtonClickAction: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = confirmButtonClickAction, modifier = Modifier.padding(bottom = 24.dp), elevation = null, colors = ButtonDefaults.buttonColors(backgroundColor = customButtonDisabledBackground)
            ) {
                Text(text = confirmButtonText, modifier = Modifier.padding(start = 4.dp, end = 4.dp), color = lightOnPrimary, style = labelLarge)
            }
        },
        dismissButton = {
            Button(
                onClick = dismissButtonClickAction, modifier = Modifier.padding(bottom = 24.dp), elevation = null, colors = ButtonDefaults.buttonColors(backgroundColor = customButtonDisabledBackground)
            ) {
                Text(text = dismissButtonText, modifier = Modifier.padding(start = 4.dp, end = 4.dp), color = lightOnPrimary, style = labelLarge)
            }
        },
        title = {
            Text(text = dialogTitle, color = lightOnPrimary, style = headLineSmall)
        },
        text = {
            Text(text = dialogText, color = bottomSheetDefault, style = bodyMedium)
        }, shape = RoundedCornerShape(24.dp), backgroundColor = customButtonDisabledBackground
    )
}

/**
 * Turns the denied camera and mic permissions into one rationale value, or launches the system
 * request when none needs a rationale. The callback always receives the result, NONE included.
 */
@OptIn(ExperimentalPermissionsApi::class)
fun requestForMultiplePermission(multiplePermissionsState: MultiplePermissionsState, permissions: List<PermissionState>, shouldShowRationale: (PermissionsRationale) -> Unit) {
    var permissionsRationale = PermissionsRationale.NONE
    if (!multiplePermissionsState.allPermissionsGranted) {
        // True when any permission in the group should show a rationale. The passed list then
        // decides which rationale is built.
        if (multiplePermissionsState.shouldShowRationale) {
            // Merging does not depend on order. Mic then camera gives MIC then COMBINED, and
            // camera then mic gives CAM then COMBINED. A list with only the camera gives CAM.
            permissions.forEach { permissionState ->
                if (permissionState.permission == android.Manifest.permission.RECORD_AUDIO) {
                    permissionsRationale = if (permissionsRationale == PermissionsRationale.CAM) {
                        PermissionsRationale.COMBINED
                    } else {
                        PermissionsRationale.MIC
                    }
                }

                if (permissionState.permission == android.Manifest.permission.CAMERA) {
                    permissionsRationale = if (permissionsRationale == PermissionsRationale.MIC) {
                        PermissionsRationale.COMBINED
                    } else {
                        PermissionsRationale.CAM
                    }
                }
            }
        } else {
            // No rationale is due, so the system dialog is launched for the whole group and the
            // result stays NONE.
            multiplePermissionsState.launchMultiplePermissionRequest()
        }
    }
    shouldShowRationale(permissionsRationale)
}

/**
 * Launches the system request for one permission only when it is not already granted. A granted
 * permission does nothing.
 */
@OptIn(ExperimentalPermissionsApi::class)
fun requestForSinglePermission(permission: PermissionState) {
    if (permission.status != PermissionStatus.Granted) {
        permission.launchPermissionRequest()
    }
}
