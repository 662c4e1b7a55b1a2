/*
 * Mirrors a Boolean loading flag into the view model, and each time a false value arrives it
 * starts three IO coroutines in the given scope. These coroutines collect the audio source, the
 * meeting title and the audio downstream reconnecting state, and write each value into the view
 * model's fields. While audio is reconnecting the scrim is shown; otherwise it is hidden after a
 * delay.
 */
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
    override suspend fun emit(value: Boolean) {
        // The flag is stored before the check below, so the check reads the value just emitted.
        viewModel.showLoader.value = value
        // Once loading is done, start observing the meeting state on the IO dispatcher
        if (!viewModel.showLoader.value) {
            viewModel.hideScrimAfterDelay()

            scope.launch(Dispatchers.IO) {
                val audioSource = RTCPAudioManager.instance().getAudioSource()
                // If the call fails or returns no flow, nothing is collected and the audio fields
                // keep their earlier values.
                if (audioSource.isSuccess) {
                    audioSource.data?.collectLatest { source ->
                        viewModel.currentAudioSource.value = source
                        if (source is AudioSource.BLUETOOTH) {
                            viewModel.bluetoothDeviceName.value = source.name
                        } else if (!source.isBluetoothConnected) {
                            viewModel.bluetoothDeviceName.value = ""
                        }
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                val meetingTitle = RTCPMeetingsClient.instance().getMeetingTitle()
                if (meetingTitle.isSuccess) {
                    // A null title is stored as an empty string.
                    meetingTitle.data?.collectLatest { title ->
                        viewModel.meetingTitle.value = title ?: ""
                    }
                }
            }
            scope.launch(Dispatchers.IO) {
                val isAudioDownStreamReconnectingState = RTCPMeetingsClient.instance().getIsAudioDownStreamReconnectingState()
                if (isAudioDownStreamReconnectingState.isSuccess) {
                    // A null value counts as not reconnecting, so the flag becomes false and the
                    // scrim is hidden after a delay.
                    isAudioDownStreamReconnectingState.data?.collectLatest { isReconnecting ->
                        viewModel.isAudioReconnecting.value = isReconnecting == true
                        if (isReconnecting == true) {
                            viewModel.showScrim.value = true
                        } else {
                            viewModel.hideScrimAfterDelay()
                        }
                    }
                }
            }
        }
    }
}
