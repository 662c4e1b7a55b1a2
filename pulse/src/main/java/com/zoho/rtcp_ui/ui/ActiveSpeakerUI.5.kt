package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BluetoothConnected
import androidx.compose.material.icons.rounded.MeetingRoom
import androidx.compose.material.icons.rounded.PhoneInTalk
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.ui.components.CustomSnackbar
import com.zoho.rtcp_ui.ui.components.Fab
import com.zoho.rtcp_ui.ui.components.GroupCallTopBar
import com.zoho.rtcp_ui.ui.components.PrimaryControlPanel
import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import kotlinx.coroutines.launch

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
    isNetworkConnected: MutableState<Boolean?>,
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
    // This scope belongs to the composition, so the bottom-sheet show calls it launches are
    // cancelled when this composable leaves the tree.
    val coroutineScope = rememberCoroutineScope()
    // The top bar fades in and out over 500 ms together with the scrim. The other three blocks
    // below use the same timing, so they stay in step.
    AnimatedVisibility(
        showScrim.value,
        enter = fadeIn(animationSpec = tween(500)),
        exit = fadeOut(animationSpec = tween(500))
    ) {
        // This requires the composition's context to be an Activity, because the cast throws
        // otherwise. The Activity is needed to change the requested orientation.
        val activity = LocalContext.current as Activity
        GroupCallTopBar(
            title = meetingTitle,
            timer = meetingTimer,
            participantCount = participantsCount,
            audioSource = when (selectedAudioSource.value) {
                is AudioSource.SPEAKER -> Icons.Rounded.VolumeUp
                is AudioSource.EARPIECE -> Icons.Rounded.PhoneInTalk
                is AudioSource.BLUETOOTH -> Icons.Rounded.BluetoothConnected
                is AudioSource.NONE -> Icons.Rounded.VolumeOff
            },
            backButtonAction = {
                orientation.value.let { orientation ->
                    when (orientation) {
                        // In landscape, back forces the activity to portrait instead of leaving.
                        // In portrait the back action does nothing here.
                        Configuration.ORIENTATION_LANDSCAPE -> {
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }

                        else -> {}
                    }
                }
            },
            audioSelectAction = remember(audioSelectClickAction) { { audioSelectClickAction() } },
            participantsButtonAction = {
                controller?.navigate(Destinations.PARTICIPANTS + "/${meetingTitle.value}/${participantsCount.value}") {
                    // Repeated taps reuse the destination already on top instead of stacking
                    // copies. The route carries the title and the count as they were at tap time.
                    launchSingleTop = true
                }
            },
            micButtonAction = updateMicAction,
            camButtonAction = updateCameraAction,
            moreButtonAction = {},
            shouldShowParticipantsButton = showParticipantsButton,
            showRecordingIndicator = showRecordingIndicator,
            shouldShowVideoOffButton = showVideoOffButton,
            currentOrientation = orientation,
            initialMicMuteState = micMuted,
            initialCamMuteState = camMuted,
            durationExpiryBannerVisibilityState = showDurationExpiryAlertState,
            isAudioReconnecting = isAudioReconnecting,
            isNetworkConnected = isNetworkConnected,
            flipCamAction = flipCamAction
        )
    }

    // The join-request button needs both the scrim and a pending notification to be visible.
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
            action = {
                controller?.navigate(Destinations.PRE_MEETING_LOBBY) {
                    launchSingleTop = true
                }
                notifyJoinRequest.value = false
            }
        )
    }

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
                    // since the banner was triggered. For example, with remainingDuration 300000,
                    // triggerTime 1000 and serverTimeInMillis 61000, the result is 300000 - 60000
                    // = 240000. Without configurations, the unadjusted remainingDuration is shown.
                    bannerData.remainingDuration - (it.serverTimeInMillis - bannerData.triggerTime)
                } ?: bannerData.remainingDuration

                val formattedTime = getFormattedTime(remainingTime)

                CustomSnackbar(
                    text = stringResource(R.string.meeting_expiry_banner, formattedTime),
                    actionTitle = stringResource(R.string.meeting_dismiss_text),
                    action = dismissDurationExpiryBannerSnackBar
                )
            }

            // The "by you" wording is chosen only when the current user id equals the action's
            // user id. With no configurations, the "by other" wording is used.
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
            if (assignedAsHostSnackBarVisibleState.value) {
                // The role name falls back to the enum's value when it has no details, and it is
                // lowercased with the current locale so it reads naturally inside the sentence.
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

            // "!= true" means this also shows when configurations are null. It is hidden only for
            // users whose start action is allowed.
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

            // The unmute request is shown only while the mic is still muted. Unmuting removes it
            // even without pressing dismiss.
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

            // The unmute-restricted and unmute-allowed notices are gated on the mute/unmute-all
            // permission, not on the start action, so users who can mute everyone do not see them.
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

    // The primary control panel exists only in portrait. In landscape, the mic and camera buttons
    // are reached through the top bar instead.
    AnimatedVisibility(
        visible = orientation.value == Configuration.ORIENTATION_PORTRAIT && showScrim.value,
        modifier = primaryCPanelModifier,
        enter = fadeIn(animationSpec = tween(500)),
        exit = fadeOut(animationSpec = tween(500))
    ) {
        PrimaryControlPanel(
            initialMicMuteState = micMuted,
            initialCamMuteState = camMuted,
            shouldShowVideoOffButton = showVideoOffButton,
            showMoreButton = showMoreButton.value,
            moreButtonAction = {
                coroutineScope.launch {
                    // show() suspends while the sheet animates, so it has to run inside the
                    // coroutine scope.
                    moreOptionsBottomSheetState.show()
                }
            },
            micButtonAction = updateMicAction,
            camButtonAction = updateCameraAction,
            leaveButtonAction = {
                coroutineScope.launch {
                    // The checks run in order. First, a last remaining participant who is allowed
                    // to end the meeting gets the end-call sheet.
                    if (participantsCount.value <= 1 && currentConfigurations()?.isEndAsLastParticipantAllowed() == true)
                        showEndCallSheetState.show()
                    else if (currentConfigurations()?.isStartActionAllowed() == false) {
                        // Next, a user whose start action is explicitly not allowed leaves at once
                        // with no confirmation. Null configurations do not match "== false", so
                        // they fall through to the confirmation check.
                        endCallAction()
                    } else if (askConfirmationBeforeLeave())
                        // Otherwise the confirmation dialog is shown when one is required. If none
                        // is required, the call ends directly.
                        showLeaveConfirmationDialog.value = true
                    else endCallAction()
                }
            }
        )
    }
}
