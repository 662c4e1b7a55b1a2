package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.audiomanager.RTCPAudioManager
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class ShowLoaderCollector(
    private val viewModel: ActiveSpeakerViewModel,
    private val scope: CoroutineScope
) : FlowCollector<Boolean> {
    /**
     * Collectors start only on a false value; a true value just updates the loader flag.
     */
    override suspend fun emit(value: Boolean) {
        viewModel.showLoader.value = value
        // Once loading is done, start observing the meeting state on the IO dispatcher
        if (!viewModel.showLoader.value) {
            viewModel.hideScrimAfterDelay()
            scope.launch(Dispatchers.IO) {
                viewModel.getActiveSpeakerStatsFlow().collectLatest {
                    // Keep a sliding window of the latest stats and pick the most frequent speaker
                    viewModel.activeSpeakerPair1 = viewModel.activeSpeakerPair2
                    viewModel.activeSpeakerPair2 = viewModel.activeSpeakerPair3
                    viewModel.activeSpeakerPair3 = viewModel.activeSpeakerPair4
                    viewModel.activeSpeakerPair4 = viewModel.activeSpeakerPair5
                    viewModel.activeSpeakerPair5 = viewModel.activeSpeakerPair6
                    viewModel.activeSpeakerPair6 = it
                    viewModel.activeSpeakerPair7 = listOf(viewModel.activeSpeakerPair1, viewModel.activeSpeakerPair2, viewModel.activeSpeakerPair3, viewModel.activeSpeakerPair4, viewModel.activeSpeakerPair5, viewModel.activeSpeakerPair6).getMaxFreqStats()
                    // The speaker id becomes null when the chosen entry or its thumbnail data is
                    // null.
                    viewModel.currentSpeakerId.value = viewModel.activeSpeakerPair7?.thumbnailData?.userID
                }
            }

            scope.launch(Dispatchers.IO) {
                viewModel.getUserPeersFlow().collectLatest {
                    viewModel.userPeers.value = it
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.getUserStatsFlow().collectLatest {
                    viewModel.userStats.value = it
                }
            }
            scope.launch(Dispatchers.IO) {
                val audioSource = RTCPAudioManager.instance().getAudioSource()
                // If the audio source cannot be obtained, nothing is collected and
                // currentAudioSource keeps its prior value.
                if (audioSource.isSuccess()) {
                    audioSource.data.collectLatest { source ->
                        viewModel.currentAudioSource.value = source
                        // A non-Bluetooth source keeps the last Bluetooth name while a device is
                        // still connected; the name is cleared only once it disconnects.
                        if (source is AudioSource.BLUETOOTH) {
                            viewModel.bluetoothDeviceName.value = source.name
                        } else if (!source.isBluetoothConnected()) {
                            viewModel.bluetoothDeviceName.value = ""
                        }
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                val meetingTitle = RTCPMeetingsClient.instance().getMeetingTitle()
                // If the title cannot be obtained, nothing is collected; a null title is stored as
                // an empty string.
                if (meetingTitle.isSuccess()) {
                    meetingTitle.data.collectLatest { title ->
                        viewModel.meetingTitle.value = title ?: ""
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                val isAudioDownStreamReconnectingState = RTCPMeetingsClient.instance().getIsAudioDownStreamReconnectingState()
                if (isAudioDownStreamReconnectingState.isSuccess()) {
                    isAudioDownStreamReconnectingState.data.collectLatest { isReconnecting ->
                        viewModel.isAudioReconnecting.value = isReconnecting
                        // The scrim appears at once when reconnecting starts, but is hidden only
                        // after a delay once it ends.
                        if (isReconnecting) {
                            viewModel.showScrim.value = true
                        } else {
                            viewModel.hideScrimAfterDelay()
                        }
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.getVideoStream().collectLatest {
                    viewModel.videoStream.value = it
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.getLocalUser().collectLatest {
                    // The first value is the local user id and the second is the presence status.
                    viewModel.localUserId.value = it.first
                    viewModel.localUserPresenceStatus.value = it.second
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.muteAllCompletedState().collectLatest {
                    // Any state other than Resolved resets both the id and the security context to
                    // empty strings, so stale targets are not shown.
                    if (it is Entry.Resolved) {
                        viewModel.muteAllCompletedUserId.value = it.value.targetUserPeer.getId()
                        viewModel.muteAllCompletedUserSecurityContext.value = it.value.targetUserPeer.getSecurityContext()
                    } else {
                        viewModel.muteAllCompletedUserId.value = ""
                        viewModel.muteAllCompletedUserSecurityContext.value = ""
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.muteAllRequestedState().collectLatest {
                    if (it is Entry.Resolved) {
                        viewModel.muteAllRequestedUserId.value = it.value.targetUserPeer.getId()
                        viewModel.muteAllRequestedUserSecurityContext.value = it.value.targetUserPeer.getSecurityContext()
                    } else {
                        viewModel.muteAllRequestedUserId.value = ""
                        viewModel.muteAllRequestedUserSecurityContext.value = ""
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.muteExceptRequestedState().collectLatest {
                    if (it is Entry.Resolved) {
                        viewModel.muteExceptRequestedUserId.value = it.value.targetUserPeer.getId()
                        viewModel.muteExceptRequestedUserSecurityContext.value = it.value.targetUserPeer.getSecurityContext()
                    } else {
                        viewModel.muteExceptRequestedUserId.value = ""
                        viewModel.muteExceptRequestedUserSecurityContext.value = ""
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.muteExceptCompletedState().collectLatest {
                    if (it is Entry.Resolved) {
                        viewModel.muteExceptCompletedUserId.value = it.value.targetUserPeer.getId()
                        viewModel.muteExceptCompletedUserSecurityContext.value = it.value.targetUserPeer.getSecurityContext()
                    } else {
                        viewModel.muteExceptCompletedUserId.value = ""
                        viewModel.muteExceptCompletedUserSecurityContext.value = ""
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.getAppStateFlow().collectLatest {
                    // Each flag is true only while its key is present in the current app state.
                    viewModel.showFileShareVStack.value = it.isPresent(APP_STATE_ARG_ACTIVE_MEDIA_APPLICATION)
                    viewModel.showWhiteboardVStack.value = it.isPresent(APP_STATE_ARG_ACTIVE_WHITEBOARD)
                    viewModel.showChatNotification.value = it.isPresent(APP_STATE_ARG_CHAT_NOTIFICATION)
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.getThermalStateAndGracePeriodFlow().collectLatest {
                    // The grace period is checked before the thermal early return, so a
                    // grace-period change still refreshes the camera button when the thermal state
                    // is unchanged.
                    if (viewModel.gracePeriod != it.second) {
                        viewModel.gracePeriod = it.second
                        viewModel.refreshCameraButtonState()
                    }
                    // This compares the raw value, which may be null, before null is stored as
                    // NONE.
                    if (viewModel.thermalState == it.first) return@collectLatest
                    viewModel.thermalState = it.first ?: ThermalState.NONE
                    viewModel.refreshCameraButtonState()
                    // Returning to NONE resets the scrim progress to zero and clears the grace
                    // period, including one just stored above.
                    if (viewModel.thermalState == ThermalState.NONE) {
                        viewModel.thermalScrimProgress = 0F
                        viewModel.gracePeriod = null
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                viewModel.getThermalScrimProgressFlow().collectLatest {
                    // Each progress value triggers a camera button refresh, even when it is
                    // unchanged.
                    viewModel.thermalScrimProgress = it
                    viewModel.refreshCameraButtonState()
                }
            }
        }
    }
}
