/*
 * Holds the state and actions of the screen shown before a group call starts. The screen reads and
 * writes the Compose state fields here, and the methods start or join a meeting through the
 * meetings client singleton and then navigate. Use cases built on the meeting service's repository
 * carry the view type, camera face, pause status, bitmaps, theme colour and nav controller. init
 * seeds the name field and starts the camera-face and recording collectors. enableAudioTrack and
 * enableVideoTrack create the local tracks and apply the default mic and camera choices.
 * startJoinGroupCall then branches on viewType.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager
import androidx.compose.ui.unit.Density
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import android.util.Log
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.zoho.rtcp_ui.groupcall.usecases.EndMeetingUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetCurrentBitmapUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetNavControllerUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetThemeColorUseCase
import com.zoho.rtcp_ui.groupcall.usecases.IsFrontCamUseCase
import com.zoho.rtcp_ui.groupcall.usecases.RegisterPhoneStateReceiverUseCase
import com.zoho.rtcp_ui.groupcall.usecases.SaveCurrentBitmapUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateCameraFaceUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateNavControllerUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateVideoPauseStatusUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateViewTypeUseCase
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcp_ui.ui.PermissionsRationale
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcp_ui.ui.theme.lightPrimary
import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.audiomanager.RTCPAudioManager
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.CameraFace
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.VideoCaptureSpec
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every coroutine here runs in viewModelScope, so the collectors and join attempts are cancelled
 * when the view model is cleared.
 */
internal class ConsentScreenViewModel : ViewModel() {

    val meetingTitle = mutableStateOf("")
    val allowDisplayNameEdit = mutableStateOf(false)
    val userDisplayName = mutableStateOf(TextFieldValue())
    /**
     * Picks the branch in startJoinGroupCall: "CREATE" starts a new meeting and "JOIN" joins an
     * existing one, with or without the waiting room.
     */
    var viewType: String = "CREATE"
    /**
     * Passed unchanged to startMeeting, requestToJoinMeeting and joinMeeting, and it can be
     * written only inside this class.
     */
    var audioOnly = false
        private set

    /**
     * Each use case wraps the repository of the running MeetingService. The !! throws
     * NullPointerException if no service instance exists, so the view model must be created only
     * after the service is up.
     */
    private val updateViewType =
        UpdateViewTypeUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private var updateCameraFaceUseCase =
        UpdateCameraFaceUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private var isFrontCamUseCase =
        IsFrontCamUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private var updateVideoPauseStatusUseCase =
        UpdateVideoPauseStatusUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private var saveCurrentBitmapUseCase =
        SaveCurrentBitmapUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private var getCurrentBitmapUseCase =
        GetCurrentBitmapUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private var getThemeColorUseCase =
        GetThemeColorUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private var registerPhoneStateReceiverUseCase =
        RegisterPhoneStateReceiverUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val updateNavControllerUseCase =
        UpdateNavControllerUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val endMeetingUseCase = EndMeetingUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    internal val getNavControllerUseCase =
        GetNavControllerUseCase(MeetingService.sharedInstance?.meetingRepository!!)

    /**
     * Mirrors the latest audio route emitted by the audio manager and stays NONE until the
     * collector started by enableAudioTrack delivers a value.
     */
    val selectedAudioSource: MutableState<AudioSource> = mutableStateOf<AudioSource>(AudioSource.NONE())
    /**
     * Keeping these handles lets a repeated call cancel the previous collector first, so two
     * collectors never write the same state.
     */
    private var audioSourceJob: Job? = null
    private var joinJob: Job? = null
    /**
     * Name of the Bluetooth route. It is kept when the route moves off Bluetooth while a Bluetooth
     * device stays connected, and it is cleared only when none is connected.
     */
    val bluetoothDevice = mutableStateOf("")


    val isCreateJoinLoading = mutableStateOf(false)
    /**
     * init clears this one second after it is called.
     */
    val isInitializing = mutableStateOf(true)
    /**
     * The defaults are applied once the tracks are created. enableAudio and enableVideo change
     * only after the client confirms an update.
     */
    val defaultAudioEnabled = mutableStateOf(false)
    val defaultVideoEnabled = mutableStateOf(false)
    val enableAudio = mutableStateOf(false)
    val enableVideo = mutableStateOf(false)
    val isRecording = mutableStateOf(false)
    /**
     * failureError is set for any failed start or join. timeoutError is also set when the error
     * message is exactly "timeout".
     */
    val failureError = mutableStateOf(false)
    val timeoutError = mutableStateOf(false)
    val localMeetingVideo: MutableState<RTCPMeetingVideo?> = mutableStateOf(null)
    val showRationale = mutableStateOf(PermissionsRationale.NONE)
    /**
     * Stays null until the camera face is known, then is true for the front camera, so the preview
     * is mirrored.
     */
    val mirrorVideo = mutableStateOf<Boolean?>(null)

    /**
     * Starts hidden, with a Density taken from the application context rather than from a
     * composition.
     */
    val audioBottomSheetState: ModalBottomSheetState = ModalBottomSheetState(
        ModalBottomSheetValue.Hidden,
        Density(AppEnvironmentManager.getApplicationContext()),
    )


    /**
     * Forwards the chosen route to the audio manager. selectedAudioSource changes only when the
     * manager's flow emits the new route.
     */
    fun updateCurrentAudioSource(audioSource: AudioSource) {
        RTCPAudioManager.instance().updateAudioSource(audioSource)
    }

    /**
     * Stored in the repository so the coroutines below can navigate after a result arrives. Each
     * navigate call uses ?., so it is skipped when no controller comes back.
     */
    fun updateNavController(navController: NavController) {
        updateNavControllerUseCase.invoke(navController)
    }

    /**
     * Clears both error flags first so errors from an earlier try do not show. In CREATE mode it
     * calls startMeeting once. In JOIN mode it collects the waiting-room flag and, for each value,
     * either asks for admission or joins directly.
     */
    fun startJoinGroupCall() {
        failureError.value = false
        timeoutError.value = false
        viewModelScope.launch(Dispatchers.IO) {
            isCreateJoinLoading.value = true
            if (viewType == "CREATE") {
                val createMeetResult = RTCPMeetingsClient.instance().startMeeting(
                    meetingTitle = meetingTitle.value,
                    audioOnly = audioOnly,
                    joinMeetUserDisplayName = getUserDisplayName() ?: ""
                )
                // On success the view type becomes CONNECTED, and navigation runs on the main
                // dispatcher because the nav controller must be used from the main thread.
                if (createMeetResult.isSuccess) {
                    updateViewType.invoke("CONNECTED")
                    withContext(Dispatchers.Main) {
                        getNavControllerUseCase.invoke()?.navigate(GroupCallScreens.ConnectedScreens.route)
                    }
                } else if (!createMeetResult.isSuccess) {
                    // The cast requires that a failed result carries an
                    // RTCPMeetingsClientResult.Error; any other type throws ClassCastException in
                    // this coroutine.
                    val error = createMeetResult.error as RTCPMeetingsClientResult.Error
                    val message = error.getMessage()
                    val cause = error.cause
                    Log.e("RTCP", "startJoinGroupCall: $message", cause)
                    failureError.value = true
                    // Only the exact message "timeout" closes the screen: the activity is finished
                    // and the meeting ended. Any other failure leaves the user here to retry.
                    if (message == "timeout") {
                        timeoutError.value = true
                        GroupCallActivity.activity?.finish()
                        endMeetingUseCase.invoke()
                    }
                }
                // Reset on both outcomes once the suspend call has returned.
                isCreateJoinLoading.value = false
            } else if (viewType == "JOIN") {
                // The waiting-room state is read as a flow, so the choice between asking for
                // admission and joining follows its latest value.
                val enabledStateObservableResult =
                    RTCPMeetingsClient.instance().getWaitingRoomEnabledStateObservable()
                if (enabledStateObservableResult.isSuccess && enabledStateObservableResult.data != null) {
                    enabledStateObservableResult.data?.let {
                        // A repeated tap cancels the previous collector, so only one join attempt
                        // reacts to the flag.
                        joinJob?.cancel()
                        joinJob = viewModelScope.launch(Dispatchers.IO) {
                            // collectLatest cancels the handling of an older value when a newer
                            // one arrives while its suspend call is still running. For example, if
                            // the flag turns false during a request, the request is dropped and
                            // joinMeeting runs instead.
                            it.collectLatest { isWaitingRoomEnabled ->
                                // Ask to be admitted unless the user may skip the waiting room
                                if (isWaitingRoomEnabled == true && getRTCPMeetingsConfigurations()?.userSkipWaitingRoom != true) {
                                    val joinMeetingResult =
                                        RTCPMeetingsClient.instance().requestToJoinMeeting(
                                            audioOnly = audioOnly,
                                            joinMeetUserDisplayName = getUserDisplayName() ?: ""
                                        )
                                    if (joinMeetingResult.isSuccess) {
                                        // WAITING goes with the invitees' waiting-room screen.
                                        updateViewType.invoke("WAITING")
                                        withContext(Dispatchers.Main) {
                                            getNavControllerUseCase.invoke()?.navigate(
                                                GroupCallScreens.InviteesWaitingRoomScreen.route
                                            )
                                        }
                                        // Cancelling the collector's own coroutine stops it
                                        // reacting to later flag changes once the request
                                        // succeeds, so no second request or join follows.
                                        this@launch.cancel()
                                    }
                                    // On failure the collector keeps running, so the next flag
                                    // emission tries again.
                                    if (!joinMeetingResult.isSuccess) {
                                        val error = joinMeetingResult.error as RTCPMeetingsClientResult.Error
                                        val message = error.getMessage()
                                        val cause = error.cause

                                        Log.e("RTCP", "startJoinGroupCall: $message", cause)
                                        failureError.value = true
                                        if (message == "timeout") {
                                            timeoutError.value = true
                                            GroupCallActivity.activity?.finish()
                                            endMeetingUseCase.invoke()
                                        }
                                    }
                                } else {
                                    // Reached when the flag is false or null, or when the
                                    // configurations set userSkipWaitingRoom to true. A null
                                    // configuration still takes the admission path above.
                                    val joinMeetingResult = RTCPMeetingsClient.instance().joinMeeting(
                                        audioOnly = audioOnly,
                                        joinMeetUserDisplayName = getUserDisplayName() ?: ""
                                    )
                                    if (joinMeetingResult.isSuccess) {
                                        updateViewType.invoke("CONNECTED")
                                        withContext(Dispatchers.Main) {
                                            getNavControllerUseCase.invoke()?.navigate(
                                                GroupCallScreens.ConnectedScreens.route
                                            )
                                        }
                                        // As above, one successful join ends the collection.
                                        this@launch.cancel()
                                    }
                                    if (!joinMeetingResult.isSuccess) {
                                        val error = joinMeetingResult.error as RTCPMeetingsClientResult.Error
                                        val message = error.getMessage()
                                        val cause = error.cause

                                        Log.e("RTCP", "startJoinGroupCall: $message", cause)
                                        failureError.value = true
                                        if (message == "timeout") {
                                            timeoutError.value = true
                                            GroupCallActivity.activity?.finish()
                                            endMeetingUseCase.invoke()
                                        }
                                    }
                                }
                                // The loading flag is cleared after each emission is handled, not
                                // when the outer coroutine returns; if the observable fails or
                                // carries no data, it is cleared below with failureError set.
                                isCreateJoinLoading.value = false
                            }
                        }
                    }
                } else {
                    // With no flow there is nothing to react to, so the attempt is reported as
                    // failed at once.
                    failureError.value = true
                    isCreateJoinLoading.value = false
                }
            }
        }
    }

    // Returns the edited name, or null when it is empty or unchanged from the configured one
    private fun getUserDisplayName(): String? {
        // Example: with "Ann" configured, a field holding "Ann" gives null and "Anna" gives
        // "Anna". Callers send an empty string for null.
        if (userDisplayName.value.text.isNotEmpty() && userDisplayName.value.text != getRTCPMeetingsConfigurations()?.username)
            return userDisplayName.value.text
        return null
    }

    /**
     * mirrorVideo and the stored camera face change only when the flip succeeds and returns the
     * new face. FRONT means mirrored.
     */
    fun rotateCamera() {
        viewModelScope.launch(Dispatchers.IO) {
            val isRotatedResult = RTCPMeetingsClient.instance().flipCamera()
            if (isRotatedResult.isSuccess) {
                isRotatedResult.data?.let {
                    mirrorVideo.value = it == CameraFace.FRONT
                    updateCameraFaceUseCase.invoke(it == CameraFace.FRONT)
                }
            }
        }
    }

    fun updateVideoPauseStatus(paused: Boolean) {
        // The second argument is true while the camera is off, so the use case gets both the pause
        // request and the camera state.
        updateVideoPauseStatusUseCase.invoke(paused, !enableVideo.value)
    }

    fun saveCurrentBitmap(userId: String, bitmap: Bitmap) {
        saveCurrentBitmapUseCase.invoke(userId, bitmap)
    }

    fun getCurrentBitmap(userId: String): Bitmap? {
        return getCurrentBitmapUseCase.invoke(userId)
    }

    /**
     * enableAudio is set only after the client reports success, so a rejected toggle leaves it
     * unchanged.
     */
    fun updateMicStatus(enable: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val audioStatus = RTCPMeetingsClient.instance().updateAudioStatus(enable)
            if (audioStatus.isSuccess) {
                enableAudio.value = enable
            }
        }
    }

    /**
     * Same rule as updateMicStatus, for enableVideo.
     */
    fun updateCamStatus(enable: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val videoStatus = RTCPMeetingsClient.instance().updateVideoStatus(enable)
            if (videoStatus.isSuccess) {
                enableVideo.value = enable
            }
        }
    }

    /**
     * With parallelism 1, blocks launched by enableAudioTrack are confined to one thread at a
     * time.
     */
    private val audioTrackDispatcher =
        Dispatchers.IO.limitedParallelism(1)  //confine coroutine thread to only needed thread

    /**
     * When forceInitAudioManager is true, the track is created without applying
     * defaultAudioEnabled, so the mic state is left as it is. Either way, the audio-route
     * collector is restarted.
     */
    fun enableAudioTrack(forceInitAudioManager: Boolean = false) {
        viewModelScope.launch(audioTrackDispatcher) {
            val audioTrackResult = RTCPMeetingsClient.instance()
                .createAudioInput(true, forceInitAudioManager)
            if (audioTrackResult.isSuccess) {
                if (!forceInitAudioManager) {
                    updateMicStatus(defaultAudioEnabled.value)
                }
                audioSourceJob?.cancel()
                // Launched as a child of the outer coroutine, so it ends with the view model and
                // is replaced by the next call.
                audioSourceJob = launch(Dispatchers.IO) {
                    val audioSource = RTCPAudioManager.instance().getAudioSource()
                    if(audioSource.isSuccess) {
                        audioSource.data?.collectLatest {
                            selectedAudioSource.value = it
                            // Example: a headset route stores its name. A switch to the speaker
                            // while the headset is still connected keeps the name, and
                            // disconnecting the headset clears it.
                            if (it is AudioSource.BLUETOOTH) {
                                bluetoothDevice.value = it.name
                            } else if (!it.isBluetoothConnected) {
                                bluetoothDevice.value = ""
                            }
                        }
                    }
                }
            }

        }
    }

    fun enableVideoTrack() {
        viewModelScope.launch(Dispatchers.IO) {
            // Captures at 640 by 480 and 15 frames per second. On success, defaultVideoEnabled is
            // applied before the track is published for the preview.
            val videoTrackResult = RTCPMeetingsClient.instance().createVideoInput(
                VideoCaptureSpec(
                    640,
                    480,
                    15
                )
            )
            if (videoTrackResult.isSuccess) {
                updateCamStatus(defaultVideoEnabled.value)
                localMeetingVideo.value = videoTrackResult.data
            }
        }
    }

    /**
     * The mic and camera permissions withdrawn while the screen was away (in the app's settings),
     * or null while both are granted.
     */
    fun checkCamMicPermissionAllowed(): List<String>? =
        listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).filter {
            // Example: camera granted and mic denied gives [RECORD_AUDIO]. Both granted gives an
            // empty list, which ifEmpty turns into null.
            ContextCompat.checkSelfPermission(AppEnvironmentManager.getApplicationContext(), it) != PackageManager.PERMISSION_GRANTED
        }.ifEmpty { null }

    /**
     * Turns off the mic and the camera whose permission has been withdrawn.
     */
    fun disableCamMic() {
        // Only the control whose permission is withdrawn is turned off. Nothing happens while both
        // are granted.
        checkCamMicPermissionAllowed()?.let {
            if (Manifest.permission.RECORD_AUDIO in it) updateMicStatus(false)
            if (Manifest.permission.CAMERA in it) updateCamStatus(false)
        }
    }

    fun registerPhoneStateReceiver() {
        registerPhoneStateReceiverUseCase.invoke()
    }

    fun getRTCPMeetingsConfigurations(): RTCPMeetingsConfigurations? {
        // Asked from the client on every call, with null when its result has no data.
        return RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data
    }

    val themeColor: Color
        get() {
            // Uses the repository's colour when one is returned and falls back to lightPrimary
            // otherwise.
            return getThemeColorUseCase.invoke()?.let {
                Color(it)
            } ?: lightPrimary
        }


    fun init() {
        getRTCPMeetingsConfigurations()
        // Seeds the field with the configured username and puts the cursor at its end. For
        // example, "Ann" gives a selection at 3, and a missing name gives an empty field with the
        // cursor at 0.
        userDisplayName.value = TextFieldValue(
            getRTCPMeetingsConfigurations()?.username ?: "",
            selection = TextRange(getRTCPMeetingsConfigurations()?.username?.length ?: 0)
        )
        viewModelScope.launch(Dispatchers.IO) {
            delay(1000)
            isInitializing.value = false
        }
        // This collector and the recording one below run for as long as the view model lives. They
        // keep mirrorVideo and isRecording in step with the repository and the client.
        viewModelScope.launch(Dispatchers.IO) {
            val mirrorVideoResult = isFrontCamUseCase.invoke()
            if (mirrorVideoResult.isSuccess) {
                val mirrorVideoFlow = mirrorVideoResult.data
                mirrorVideoFlow?.collectLatest {
                    if (mirrorVideo.value != it) {
                        mirrorVideo.value = it
                    }
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            val recordingResult = RTCPMeetingsClient.instance().getIsRecordingState()
            if (recordingResult.isSuccess) {
                recordingResult.data?.let {
                    it.collectLatest {
                        // A null emission counts as not recording.
                        isRecording.value = it == true
                    }
                }
            }
        }
    }

}
