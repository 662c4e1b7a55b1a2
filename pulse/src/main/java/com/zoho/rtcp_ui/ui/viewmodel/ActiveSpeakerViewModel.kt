/*
 * Holds the Compose-readable state for an active-speaker meeting screen and turns user taps into
 * meeting-client calls. The fields are mutableStateOf holders that the UI reads and that
 * background coroutines write. init() launches one IO coroutine per feed in viewModelScope, so
 * those writers run until the view model is cleared. The use cases are built at construction from
 * MeetingService.sharedInstance's repository, so that instance must exist before this class is
 * created. Control methods restart the scrim hide timer and then call RTCPMeetingsClient or
 * RTCPAudioManager.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager
import androidx.compose.ui.unit.Density
import android.util.Log
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.rtcp_ui.RTCPUi
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction
import com.zoho.rtcp_ui.groupcall.usecases.EndMeetingUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetExpiringAlertUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetMeetingActionsUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetNavControllerUseCase
import com.zoho.rtcp_ui.groupcall.usecases.GetThemeColorUseCase
import com.zoho.rtcp_ui.groupcall.usecases.IsFrontCamUseCase
import com.zoho.rtcp_ui.groupcall.usecases.MarkExpiringAlertUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveCurrentMemberRoleUseCase
import com.zoho.rtcp_ui.groupcall.usecases.ObserveMeetingEndStatusUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateCameraFaceUseCase
import com.zoho.rtcp_ui.groupcall.usecases.UpdateVideoPauseStatusUseCase
import com.zoho.rtcp_ui.ui.PermissionsRationale
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcp_ui.ui.theme.cliqBlue
import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.audiomanager.RTCPAudioManager
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.entities.CameraFace
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import com.zoho.rtcplatform.meetingsclient.domain.entities.VideoCaptureSpec
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow

class ActiveSpeakerViewModel : ViewModel() {

    /**
     * Keyed by String in insertion order, because LinkedHashMap keeps that order. The holder only
     * notices a new map being assigned; mutating this map in place does not trigger recomposition.
     */
    val stagePlayers = mutableStateOf(linkedMapOf<String, RTCPMeetingsMember>())
    /**
     * Starts true, so a loader is shown until the loading-state feed started in init() emits.
     */
    val showLoader = mutableStateOf(true)
    val mainStagePlayer = mutableStateOf<RTCPMeetingsMember?>(null)
    val localStagePlayer = mutableStateOf<RTCPMeetingsMember?>(null)

    /**
     * Starts visible; hideScrimAfterDelay turns it off after five seconds unless the UI setting
     * keeps controls always shown.
     */
    val showScrim = mutableStateOf(true)
    val meetingTitle = mutableStateOf("")
    val meetingTimer = mutableStateOf("")
    val participantsCount = mutableStateOf(0)
    val joinRequestCount = mutableStateOf(0)

    val micMuted = mutableStateOf(false)
    val camMuted = mutableStateOf(false)
    val isRecording = mutableStateOf(false)
    val bluetoothDeviceName = mutableStateOf("")
    /**
     * SPEAKER is only the starting value until something writes this holder.
     */
    val currentAudioSource = mutableStateOf<AudioSource>(AudioSource.SPEAKER())

    val isAudioReconnecting = mutableStateOf(false)
    val isVideoReconnecting = mutableStateOf(false)
    val isDataChannelReconnecting = mutableStateOf(false)
    val isScreenShareReconnecting = mutableStateOf(false)
    val isNetworkConnected = mutableStateOf(true)

    val showRationale = mutableStateOf<PermissionsRationale>(PermissionsRationale.NONE)
    val hadParticipantsJoined = mutableStateOf(false)
    val mirrorVideo = mutableStateOf(false)

    /**
     * Only hideScrimAfterDelay assigns this job, and both init and hideScrimAfterDelay cancel it,
     * so at most one hide timer is pending.
     */
    var hideScrimJob: Job? = null
        private set

    val showMuteSnackBarState = mutableStateOf(false)
    val showUnMuteSnackBarState = mutableStateOf(false)
    val showUnMuteRestrictedSnackBarState = mutableStateOf(false)
    val showAllowUnMuteSnackBarState = mutableStateOf(false)
    val showAssignedAsHostSnackBarState = mutableStateOf(false)
    val showAssignedAsCoHostSnackBarState = mutableStateOf(false)
    val showRemovedAsCoHostSnackBarState = mutableStateOf(false)
    val showLocalUserInPip = mutableStateOf(false)
    val showDurationExpiryAlertState = mutableStateOf(false)
    /**
     * Null means no expiry banner is shown; the same holds for recordingSnackBarState below.
     */
    val durationExpiryBannerSnackBarState = mutableStateOf<ExpiryDurationRemainsData?>(null)
    val recordingSnackBarState = mutableStateOf<RecordingNotifierData?>(null)
    val showMoreButton= mutableStateOf<Boolean>(false)
    val notifyJoinRequest= mutableStateOf<Boolean>(false)
    val showLeaveConfirmationDialog = mutableStateOf(false)
    val meetingActions = mutableStateOf(listOf<MeetingAction>())


    /**
     * Density comes from the application context rather than a composition, so these sheet states
     * can live in the view model and be checked by backClickAction.
     */
    val showEndCallSheetState = ModalBottomSheetState(ModalBottomSheetValue.Hidden, Density(AppEnvironmentManager.getApplicationContext()))
    val showMoreOptionSheetState = ModalBottomSheetState(ModalBottomSheetValue.Hidden, Density(AppEnvironmentManager.getApplicationContext()))
    val selectAudioSheetState = ModalBottomSheetState(ModalBottomSheetValue.Hidden, Density(AppEnvironmentManager.getApplicationContext()))

    internal var meetingTimerJob: Job? = null

    /**
     * Each use case is built when the view model is constructed; if sharedInstance or its
     * meetingRepository is null, the !! throws and construction fails.
     */
    private val getMeetingActionsUseCase =
        GetMeetingActionsUseCase(MeetingService.sharedInstance?.meetingRepository!!)

    private val updateCameraFaceUseCase =
        UpdateCameraFaceUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    internal val isFrontCamUseCase =
        IsFrontCamUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val updateVideoPauseStatusUseCase =
        UpdateVideoPauseStatusUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val getThemeColorUseCase =
        GetThemeColorUseCase(MeetingService.sharedInstance?.meetingRepository!!)

    private val observeMeetingEndMeetingUseCase =
        ObserveMeetingEndStatusUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    private val observeCurrentMemberRoleUseCase =
        ObserveCurrentMemberRoleUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    internal val markExpiringAlertUseCase =
        MarkExpiringAlertUseCase(MeetingService.sharedInstance?.meetingRepository!!)
    internal val getExpiringAlertUseCase =
        GetExpiringAlertUseCase(MeetingService.sharedInstance?.meetingRepository!!)

    private val endMeetingUseCase =
        EndMeetingUseCase(MeetingService.sharedInstance?.meetingRepository!!)

    internal val getNavControllerUseCase =
        GetNavControllerUseCase(MeetingService.sharedInstance?.meetingRepository!!)

    /**
     * Reads actions two ways: through the callback whenever the use case delivers a list, and from
     * the immediate result. Both paths store the list and show the More button if any action
     * allows its main or alternate action. For example, [A(false, false), B(false, true)] gives
     * true.
     */
    internal fun setMoreOptions(){
        val result = getMeetingActionsUseCase.invoke { actions ->
            Log.d("RTCP", "getMeetingActionsUseCase: $actions")
            meetingActions.value = actions
            val hasAllowedAction = actions.any { it.allowAction.invoke() || it.allowAlternateAction.invoke() }
            // The callback writes the flag only when it changes, which avoids a needless state
            // write.
            if (showMoreButton.value != hasAllowedAction) {
                showMoreButton.value = hasAllowedAction
            }
        }
        if (result.isSuccess){
            // A successful result with null data becomes an empty list, which hides the More
            // button.
            meetingActions.value = result.data ?: emptyList()
            showMoreButton.value = meetingActions.value.any { it.allowAction.invoke() || it.allowAlternateAction.invoke()}
        }

    }

    /**
     * Call order matters: the action list and the active-meeting flag are set before the feeds
     * below start writing state.
     */
    fun init() {
        setMoreOptions()
        MeetingService.sharedInstance?.updateIsMeetingActive(true)
        observeMeetingEndMeetingUseCase.invoke()
        // When controls must always show, force the scrim on and cancel a pending hide so the
        // timer cannot turn it off later.
        if (RTCPUi.instance().alwaysShowMeetingControls.invoke()) {
            if (!showScrim.value) {
                showScrim.value = true
                hideScrimJob?.cancel() // cancel any existing timers
            }
        }
        // Loading state is followed only if the client returns success. collectLatest drops work
        // for a stale value, and a null value maps to false.
        viewModelScope.launch(Dispatchers.IO) {
            RTCPMeetingsClient.instance().getActiveMeetingLoadingState().let {
                if (it.isSuccess) {
                    it.data?.collectLatest { isLoading ->
                        ShowLoaderCollector(this@ActiveSpeakerViewModel, viewModelScope).emit(isLoading == true)
                    }
                }
            }
        }
        observeCurrentMemberRoleUseCase.invoke()
        // The stage, the own mic and camera, the counts and every notice follow the meeting
        // client for as long as the screen's view model lives.
        listOf<suspend CoroutineScope.() -> Unit>(
            { AudioStatusFetcher(this@ActiveSpeakerViewModel).run() },
            { VideoStatusFetcher(this@ActiveSpeakerViewModel).run() },
            { ParticipantCountFetcher(this@ActiveSpeakerViewModel).run() },
            { collectActiveSpeakerStages(this@ActiveSpeakerViewModel) },
            { MeetingTimerStarter(this@ActiveSpeakerViewModel).run() },
            { NetworkAvailableCollector(this@ActiveSpeakerViewModel).collect() },
            { RecordingStateCollector(this@ActiveSpeakerViewModel).collect() },
            { AudioDisabledNotifierCollector(this@ActiveSpeakerViewModel).collect() },
            { ScreenShareReconnectingCollector(this@ActiveSpeakerViewModel).collect() },
            { observeDataChannelReconnecting(this@ActiveSpeakerViewModel) },
            { observeVideoDownStreamReconnecting(this@ActiveSpeakerViewModel) },
            { collectCurrentMember() },
            { collectRecordingNotifier() },
            { collectAssignedAsPrimaryAdminNotifierState() },
            { collectAssignedAsSecondaryAdmin() },
            { collectRemovedAsSecondaryAdmin() },
            { collectAllowEnableAudioNotifierState() },
            { collectAskEnableAudioNotifierState() },
            { collectEnableAudioRestrictedNotifierState() },
            { collectLimitExpiryBanner() },
            { collectExpiringAlert() },
            { collectJoinRequestCount() },
            { collectMirrorVideo() },
        ).forEach { viewModelScope.launch(Dispatchers.IO, block = it) }
    }

    /**
     * Returns null when the client has no configuration; initTimer falls back to the device clock
     * in that case.
     */
    fun getRTCPMeetingsConfigurations(): RTCPMeetingsConfigurations? = RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data

    /**
     * Cancels the previous timer first, so each call restarts the full five-second window. No
     * timer is scheduled while controls are set to always show.
     */
    internal fun hideScrimAfterDelay() {
        hideScrimJob?.cancel()
        if (!RTCPUi.instance().alwaysShowMeetingControls.invoke())
            hideScrimJob = viewModelScope.launch(Dispatchers.IO) {
                delay(5000)
                // Rechecks the setting after the delay because it is read through a lambda and can
                // change while waiting.
                if (!RTCPUi.instance().alwaysShowMeetingControls.invoke() && hideScrimJob?.isActive == true)
                    showScrim.value = false
                if (RTCPUi.instance().alwaysShowMeetingControls.invoke())
                    showScrim.value = true
            }
    }

    /**
     * Cold flow that starts counting when collected. Elapsed time is measured from server time
     * when it is known, otherwise from the device clock. Each tick emits the value and adds
     * exactly 1000 ms, so later ticks count time without reading the clock again.
     */
    internal suspend fun initTimer(startTime: Long) = flow {
        var currentTime =
            getRTCPMeetingsConfigurations()?.serverTimeInMillis ?: System.currentTimeMillis()
        var durationInMilliSec = currentTime - startTime //to normalize the start time
        // The coroutineContext here is the collector's, so the loop stops when collection is
        // cancelled.
        while (coroutineContext.isActive) {
            val hours = TimeUnit.MILLISECONDS.toHours(durationInMilliSec)
            // Minutes and seconds are remainders. For example, 3,725,000 ms gives hours 1, minutes
            // 62 − 60 = 2, and seconds 3725 − 3720 = 5.
            val minutes =
                TimeUnit.MILLISECONDS.toMinutes(durationInMilliSec) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(durationInMilliSec)
                )
            val seconds =
                TimeUnit.MILLISECONDS.toSeconds(durationInMilliSec) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(durationInMilliSec)
                )

            var displayValue = ""

            // The hours field is added only when it is non-zero, so 125,000 ms shows as "02:05"
            // and 3,725,000 ms as "01:02:05".
            if (hours != 0L) displayValue = "${String.format("%02d:", hours)}"

            displayValue += String.format("%02d:%02d", minutes, seconds)

            emit(displayValue)
            durationInMilliSec += 1000L
            delay(1000)
        }
    }

    fun endCall() {
        endMeetingUseCase()
    }

    fun showControlsAction() {
        // Hiding does not cancel the pending timer, but that timer would only set the same false
        // value.
        showScrim.value = showScrim.value.not()
        if (showScrim.value) hideScrimAfterDelay()
    }

    /**
     * Makes sure an audio input exists first. It then sends micMuted's current value unchanged;
     * this method never flips micMuted. If creating the input fails, nothing is sent or logged.
     */
    fun updateMicState() {
        hideScrimAfterDelay()
        viewModelScope.launch(Dispatchers.IO) {
            val result = RTCPMeetingsClient.instance().createAudioInput(true, false)
            if (result.isSuccess){
                Log.d("RTCP", "updateMicState updateMicState = ${micMuted.value}")
                val statusResult = RTCPMeetingsClient.instance().updateAudioStatus(micMuted.value)
                if (statusResult.isSuccess){
                    Log.d("RTCP", "updateMicState result = success")
                }
                if (!statusResult.isSuccess) {
                    // Assumes a failed result always carries an error.
                    val error = statusResult.error!!
                    Log.d("RTCP", "updateMicState result = error " + error.getMessage() + " " + error.cause)
                }
            }
        }
    }

    /**
     * flipCamera returns the new face; mirroring is on only for FRONT, and the same flag is passed
     * to updateCameraFaceUseCase. On failure both stay as they were.
     */
    fun rotateCamera() {
        hideScrimAfterDelay()
        viewModelScope.launch(Dispatchers.IO) {
            val result = RTCPMeetingsClient.instance().flipCamera()
            if (result.isSuccess){
                val cameraFace = result.data
                mirrorVideo.value = cameraFace == CameraFace.FRONT
                updateCameraFaceUseCase.invoke(cameraFace == CameraFace.FRONT)
            }
        }
    }

    /**
     * Same pattern as updateMicState: create the video input, then send camMuted's current value.
     * Failure at the first step is silent.
     */
    fun updateCameraState() {
        hideScrimAfterDelay()
        viewModelScope.launch(Dispatchers.IO) {
            val result = RTCPMeetingsClient.instance().createVideoInput(
                VideoCaptureSpec(
                    640,
                    480,
                    15
                )
            )
            if (result.isSuccess){
                Log.d("RTCP", "updateCamState updateMicState = ${camMuted.value}")
                val statusResult = RTCPMeetingsClient.instance().updateVideoStatus(camMuted.value)
                if (statusResult.isSuccess){
                    Log.d("RTCP", "updateCamState result = success")
                }
                if (!statusResult.isSuccess) {
                    val error = statusResult.error!!
                    Log.d("RTCP", "updateCamState result = error " + error.getMessage() + " " + error.cause)
                }
            }
        }
    }

    /**
     * Routes output audio without restarting the scrim timer and without writing
     * currentAudioSource here.
     */
    fun updateOutputAudioSource(audioSource: AudioSource) {
        RTCPAudioManager.instance().updateAudioSource(audioSource)
    }

    /**
     * Each dismiss method only tells the client to clear that notifier; no local snackbar flag is
     * changed here.
     */
    fun dismissMuteSnackBar() {
        RTCPMeetingsClient.instance().dismissAudioDisabledNotifierState()
    }

    fun dismissUnMuteSnackBar() {
        RTCPMeetingsClient.instance().dismissAskEnableAudioNotifierState()
    }

    fun dismissUnMuteRestrictSnackBar() {
        RTCPMeetingsClient.instance().dismissEnableAudioRestrictedNotifierState()
    }

    fun dismissAllowUnMuteSnackBar() {
        RTCPMeetingsClient.instance().dismissAllowEnableAudioNotifierState()
    }

    fun dismissAssignedAsHostSnackBar() {
        RTCPMeetingsClient.instance().dismissAssignedAsPrimaryAdminNotifierState()
    }

    fun dismissAssignedAsCoHostSnackBar() {
        RTCPMeetingsClient.instance().dismissAssignedAsSecondaryAdminNotifierState()
    }

    fun dismissRemovedAsCoHostSnackBar() {
        RTCPMeetingsClient.instance().dismissRemovedAsSecondaryAdminNotifierState()
    }

    fun dismissRecordingNotifierSnackBar() {
        RTCPMeetingsClient.instance().dismissRecordingNotifierState()
    }

    fun dismissDurationExpiryBannerSnackBar() {
        RTCPMeetingsClient.instance().dismissExpiryBannerNotifierState()
    }

    /**
     * Reads the UI setting on every call, so a changed setting applies to the next back press.
     */
    fun askConfirmationBeforeLeave(): Boolean = RTCPUi.instance().askConfirmationBeforeLeave.invoke()

    /**
     * Closes at most one sheet, checking end call, then more options, then audio selection. It
     * returns true at once, before the hide animation ends, so the caller can treat the back press
     * as consumed. hide() suspends, so it runs in the caller's scope.
     */
    fun backClickAction(scope: CoroutineScope): Boolean {
        if (showEndCallSheetState.isVisible){
            scope.launch {
                showEndCallSheetState.hide()
            }
            return true
        } else if (showMoreOptionSheetState.isVisible){
            scope.launch {
                showMoreOptionSheetState.hide()
            }
            return true
        } else if (selectAudioSheetState.isVisible){
            scope.launch {
                selectAudioSheetState.hide()
            }
            return true
        }
        return false
    }

    /**
     * Passes the camera mute state along with the pause flag.
     */
    fun updateVideoPauseStatus(pause: Boolean) {
        updateVideoPauseStatusUseCase.invoke(pause, camMuted.value)
    }

    /**
     * Falls back to cliqBlue when the use case returns no colour value.
     */
    fun getThemeColor(): Color =getThemeColorUseCase.invoke()?.let { Color(it) } ?: cliqBlue
}
