package com.zoho.rtcp_ui.ui

import android.app.Activity

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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

import kotlin.jvm.functions.Function3

/**
 * Content of a BoxWithConstraints. It shows either the host-alone screen or the stage members
 * screen, then the local picture-in-picture when it applies, and always the top bar and controls.
 * The dirty, dirty1 to dirty5 values are change bitmasks captured from the enclosing composition.
 * They are repacked per callee, so each argument gets its 3-bit slot above the reserved bit 0.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalPermissionsApi::class)
internal class ActiveSpeakerContentLambda(
    /* captured values */
    private val stagePlayers: MutableState<LinkedHashMap<String, RTCPMeetingsMember>>,
    private val mainStageAvailable: MutableState<Boolean>,
    private val meetingActions: MutableState<List<MeetingAction>>,
    private val mainStagePlayer: MutableState<RTCPMeetingsMember?>,
    private val activity: State<Activity?>,
    private val currentConfigurations: () -> RTCPMeetingsConfigurations,
    private val coroutineScope: CoroutineScope,
    private val themeColor: Long,
    private val showControlsAction: () -> Unit,
    private val audioOnlyMeeting: Boolean,
    private val screenOrientation: MutableState<Int?>,
    private val hadParticipantsJoined: MutableState<Boolean?>,
    private val mirrorVideo: MutableState<Boolean?>,
    private val dirty: Int,
    private val dirty2: Int,
    private val dirty3: Int,
    private val isScreenShareReconnecting: MutableState<Boolean>,
    private val screenSharerId: MutableState<String?>,
    private val showLocalUserInPip: MutableState<Boolean?>,
    private val localStagePlayer: MutableState<RTCPMeetingsMember?>,
    private val showScrim: MutableState<Boolean>,
    private val notifyJoinRequest: MutableState<Boolean?>,
    private val meetingTitle: MutableState<String?>,
    private val meetingTimer: MutableState<String?>,
    private val participantsCount: MutableState<Int>,
    private val joinRequestCount: MutableState<Int>,
    private val selectedAudioSource: MutableState<AudioSource>,
    private val micMuted: MutableState<Boolean?>,
    private val camMuted: MutableState<Boolean?>,
    private val showLeaveConfirmationDialog: MutableState<Boolean>,
    private val endCallAction: () -> Unit,
    private val multiplePermissionsState: MultiplePermissionsState,
    private val showRationale: MutableState<PermissionsRationale>,
    private val updateCameraAction: () -> Unit,
    private val updateMicAction: () -> Unit,
    private val navController: NavController,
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
    private val isAudioReconnecting: MutableState<Boolean?>,
    private val isNetworkConnected: MutableState<Boolean?>,
    private val dismissMuteAllSnackBar: () -> Unit,
    private val dismissUnMuteAllSnackBar: () -> Unit,
    private val dismissUnMuteRestrictSnackBar: () -> Unit,
    private val dismissAllowUnMuteSnackBar: () -> Unit,
    private val dismissAssignedAsHostSnackBar: () -> Unit,
    private val dismissAssignedAsCoHostSnackBar: () -> Unit,
    private val dismissRemovedAsCoHostSnackBar: () -> Unit,
    private val dismissRecordingNotifierSnackBar: () -> Unit,
    private val dismissDurationExpiryBannerSnackBar: () -> Unit,
    private val askConfirmationBeforeLeave: () -> Boolean,
    private val rotateCam: () -> Unit,
    private val showEndCallSheetState: ModalBottomSheetState,
    private val showMoreButton: MutableState<Boolean>,
    private val moreOptionsBottomSheetState: ModalBottomSheetState,
    private val dirty1: Int,
    private val dirty4: Int,
    private val dirty5: Int,
    private val selectAudioSheetState: ModalBottomSheetState,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
    // Casts are needed because rememberedValue() returns Any?. Each cast matches the value stored
    // in that same group just above.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(BoxWithConstraints: BoxWithConstraintsScope, `$composer`: Composer, `$changed`: Int) {
        // When bits 1-3 of `$changed` say nothing about the scope (0xe clear), the composer is
        // asked. 0b0100 marks it changed and 0b0010 marks it unchanged.
        val `$dirty` =
            if (`$changed` and 0xe == 0) (`$changed` or (if (`$composer`.changed(BoxWithConstraints)) 0b0100 else 0b0010)) else `$changed`
        // Skipping happens only when the masked bits equal 18 and the composer allows it. The
        // early return comes before traceEventStart, so no traceEventEnd is owed.
        if (`$dirty` and 0x5b == 18 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        // traceEventStart must be paired with the traceEventEnd at the bottom, and both are
        // guarded by the same check.
        if (isTraceInProgress()) {
            traceEventStart(
                227538377,
                `$changed`,
                -1,
                "com.zoho.rtcp_ui.ui.ActiveSpeakerUI.<anonymous>.<anonymous>.<anonymous> (ActiveSpeakerUI.kt:498)"
            )
        }
        // Only an empty stage while the main stage is available shows the host-alone screen. Every
        // other case, including an empty stage with no main stage, goes to the stage members
        // screen.
        if (stagePlayers.value.isEmpty() && mainStageAvailable.value) {
            // Each branch has its own group key, so switching branches replaces the slots instead
            // of misreading the other branch's remembered values.
            `$composer`.startReplaceableGroup(-724059517)

            // Remembered copy of the actions, refreshed whenever the list changes
            val actionsKey = meetingActions.value
            `$composer`.startReplaceableGroup(1157296644)
            val actionsChanged = `$composer`.changed(actionsKey)
            var actionsUnwrapped = `$composer`.rememberedValue()
            // Composer.Empty means nothing is stored yet, which is the first composition of this
            // group.
            if (actionsChanged || actionsUnwrapped === Composer.Empty) {
                actionsUnwrapped = meetingActions.value
                `$composer`.updateRememberedValue(actionsUnwrapped)
            }
            `$composer`.endReplaceableGroup()

            // Remembered state of the main stage player, falling back to an empty member
            val mainStagePlayerKey = mainStagePlayer.value
            `$composer`.startReplaceableGroup(1157296644)
            val mainStagePlayerChanged = `$composer`.changed(mainStagePlayerKey)
            var mainStagePlayerUnwrapped = `$composer`.rememberedValue()
            if (mainStagePlayerChanged || mainStagePlayerUnwrapped === Composer.Empty) {
                // A new MutableState is made each time mainStagePlayer changes. A null player
                // becomes an empty RTCPMeetingsMember(), so the screen never sees null.
                mainStagePlayerUnwrapped = mutableStateOf(
                    mainStagePlayer.value ?: RTCPMeetingsMember()
                )
                `$composer`.updateRememberedValue(mainStagePlayerUnwrapped)
            }
            `$composer`.endReplaceableGroup()

            HostAloneScreen(
                activity,
                currentConfigurations,
                coroutineScope,
                themeColor,
                with(BoxWithConstraints) { Modifier.align(Alignment.Center) },
                mainStagePlayerUnwrapped as MutableState<RTCPMeetingsMember>,
                BoxWithConstraints.maxWidth,
                BoxWithConstraints.maxHeight,
                showControlsAction,
                audioOnlyMeeting,
                screenOrientation,
                hadParticipantsJoined,
                mirrorVideo,
                (actionsUnwrapped as List<MeetingAction>).filterIsInstance<InviteAction>().let {
                    // The invite action is passed only when the first InviteAction allows it.
                    // Otherwise null is passed, even if a later InviteAction would allow it.
                    if (it.isNullOrEmpty().not() && it.first().allowAction()) it.first() else null
                },
                `$composer`,
                0x200
                        or (dirty shl 3 and 0x70)
                        or (dirty shl 6 and 0x1c00)
                        or (dirty2 shl 18 and 0xe000000)
                        or (dirty2 shl 6 and 0x70000000),
                dirty2 shr 24 and 0xe
                        or (dirty3 shl 3 and 0x70)
                        or (dirty3 shl 3 and 0x380),
                0
            )

            `$composer`.endReplaceableGroup()
        } else {
            `$composer`.startReplaceableGroup(-724057986)
            MeetingStageMembersScreen(
                currentConfigurations,
                with(BoxWithConstraints) { Modifier.align(Alignment.Center) },
                mainStagePlayer,
                stagePlayers,
                showControlsAction,
                BoxWithConstraints.maxWidth,
                BoxWithConstraints.maxHeight,
                audioOnlyMeeting,
                screenOrientation,
                mirrorVideo,
                isScreenShareReconnecting,
                mainStageAvailable,
                screenSharerId,
                themeColor,
                `$composer`,
                0
                        or (dirty and 0xe)
                        or (dirty shr 6 and 0x380)
                        or (dirty and 0x1c00)
                        or (dirty2 shl 6 and 0xe000)
                        or (dirty2 and 0x1c00000)
                        or (dirty2 and (0b1110 shl 24))
                        or (dirty3 shl 24 and 0x70000000),
                0
                        or (dirty shr 27 and 0b1110)
                        or (dirty shl 6 and 0x1c00),
                0
            )
            `$composer`.endReplaceableGroup()
        }

        // This group is started and ended even when the PiP condition is false, which keeps the
        // slot positions after it stable.
        `$composer`.startReplaceableGroup(-724056932)

        // PiP needs all three: the flag strictly true, a meeting that is not audio-only, and the
        // local player's video enabled. A null player or a null flag hides it.
        if (showLocalUserInPip.value == true && audioOnlyMeeting.not() && localStagePlayer.value?.videoEnabled == true) {
            val maxWidth = BoxWithConstraints.maxWidth
            val maxHeight = BoxWithConstraints.maxHeight

            // Whether the local user is the one sharing the screen, refreshed when the sharer changes
            val screenSharerKey = screenSharerId.value
            `$composer`.startReplaceableGroup(1157296644)
            val screenSharerChanged = `$composer`.changed(screenSharerKey)
            var isLocalUserSharing = `$composer`.rememberedValue()
            // This is recomputed only when screenSharerId changes. A change of the local player
            // alone keeps the earlier result.
            if (screenSharerChanged || isLocalUserSharing === Composer.Empty) {
                isLocalUserSharing = mutableStateOf(
                    localStagePlayer.value?.rtcpUserId == screenSharerId.value
                )
                `$composer`.updateRememberedValue(isLocalUserSharing)
            }
            `$composer`.endReplaceableGroup()

            ShowLocalUserPipUI(
                localStagePlayer,
                maxWidth,
                maxHeight,
                showControlsAction,
                mirrorVideo,
                isLocalUserSharing as MutableState<Boolean>,
                `$composer`,
                0 or (dirty shr 6 and 0b1110) or (dirty2 shl 3 and 0x1c00) or (dirty3 shl 9 and 0xe000),
            )
        }

        `$composer`.endReplaceableGroup()

        // These modifiers are built inside the scope because align is only available on
        // BoxWithConstraintsScope.
        val controlsInvisible = with(BoxWithConstraints) {
            Modifier
                .padding(bottom = 80.dp)
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        }
        val controlsInvisibleWithMoreOption = with(BoxWithConstraints) {
            Modifier
                .height(80.dp)
                .padding(16.dp)
                .align(Alignment.BottomCenter)
        }
        val controlsVisibleWithMoreOption = with(BoxWithConstraints) {
            Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 80.dp)
                .align(Alignment.BottomEnd)
        }

        // Camera permission action, remembered while its inputs stay the same
        val cameraKeys = arrayOf<Any?>(multiplePermissionsState, activity, showRationale, updateCameraAction)
        `$composer`.startReplaceableGroup(-568225417)
        var cameraKeysChanged = false
        // `or` does not short-circuit, so changed() runs for every key. Stopping at the first
        // change would leave later keys unrecorded and shift the slot reads on the next
        // composition.
        for (key in cameraKeys) {
            cameraKeysChanged = cameraKeysChanged or `$composer`.changed(key)
        }
        var cameraPermissionAction = `$composer`.rememberedValue()
        // The camera request object is rebuilt only when a key changes. Otherwise the same
        // instance is passed down, so TopBarAndControls gets an equal callback.
        if (cameraKeysChanged || cameraPermissionAction === Composer.Empty) {
            cameraPermissionAction = CameraPermissionRequest(
                multiplePermissionsState,
                activity,
                showRationale,
                updateCameraAction
            )
            `$composer`.updateRememberedValue(cameraPermissionAction)
        }
        `$composer`.endReplaceableGroup()

        // Mic permission action, remembered while its inputs stay the same
        val micKeys = arrayOf<Any?>(multiplePermissionsState, activity, showRationale, updateMicAction)
        `$composer`.startReplaceableGroup(-568225417)
        var micKeysChanged = false
        // This uses the same non-short-circuit loop as the camera keys. All four keys must be
        // compared on every pass.
        for (key in micKeys) {
            micKeysChanged = micKeysChanged or `$composer`.changed(key)
        }
        var micPermissionAction = `$composer`.rememberedValue()
        if (micKeysChanged || micPermissionAction === Composer.Empty) {
            // The mic request is remembered in its own group after the camera one. Reordering the
            // two would swap their remembered values.
            micPermissionAction = MicPermissionRequest(multiplePermissionsState, activity, showRationale, updateMicAction)
            `$composer`.updateRememberedValue(micPermissionAction)
        }
        `$composer`.endReplaceableGroup()

        // The bitmask arguments must follow the parameter order of TopBarAndControls. Adding,
        // removing or reordering a parameter shifts every slot after it.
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
            cameraPermissionAction as () -> Unit,
            micPermissionAction as () -> Unit,
            SelectAudioSheetCallback(coroutineScope, selectAudioSheetState),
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
            moreOptionsBottomSheetState,
            `$composer`,
            0
                    or (dirty shr 3 and 0b1110)
                    or (dirty shl 3 and 0x70)
                    or (dirty and 0x70000)
                    or (dirty and 0x380000)
                    or (dirty1 shl 15 and 0x1c00000)
                    or (dirty1 shl 15 and 0xe000000)
                    or (dirty1 shl 15 and 0x70000000),
            0
                    or (dirty1 shr 15 and 0b1110)
                    or 0x40000000
                    or (dirty1 shr 21 and 0x70)
                    or (dirty1 shr 12 and 0x380)
                    or (dirty1 shr 12 and 0x1c00)
                    or (dirty4 and 0xe000)
                    or (dirty2 shl 12 and 0x70000),
            0
                    or (dirty1 and 0x70)
                    or 6
                    or (dirty2 shr 15 and 0x1c00)
                    or (dirty3 shl 3 and 0xe000)
                    or (dirty3 shl 3 and 0x70000)
                    or (dirty3 shl 3 and 0x380000)
                    or (dirty3 shl 3 and 0x1c00000)
                    or (dirty3 shl 3 and 0xe000000)
                    or (dirty3 shl 3 and 0x70000000),
            0
                    or (dirty shr 12 and 0xe000)
                    or (dirty3 shr 27 and 0b1110)
                    or (dirty4 shl 3 and 0x70)
                    or (dirty4 shl 3 and 0x380)
                    or (dirty4 shl 3 and 0x1c00)
                    or (dirty1 shl 15 and 0x70000)
                    or (dirty4 and 0x380000)
                    or (dirty4 and 0x1c00000)
                    or (dirty4 and 0xe000000)
                    or (dirty4 and 0x70000000),
            0
                    or (dirty5 and 0b1110)
                    or (dirty5 and 0x70)
                    or (dirty5 and 0x380)
                    or (dirty5 and 0x1c00)
                    or (dirty5 and 0xe000)
                    or (dirty5 and 0x70000)
                    or (dirty2 shl 3 and 0x380000)
                    or (ModalBottomSheetState.`$stable` shl 21)
                    or (dirty5 shl 3 and 0x1c00000)
                    or (dirty4 shl 15 and 0xe000000)
                    or (ModalBottomSheetState.`$stable` shl 27)
                    or (dirty5 shl 6 and 0x70000000)
        )

        // This closes the trace section opened above. It is reached on every non-skipped pass,
        // whichever stage branch ran.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
