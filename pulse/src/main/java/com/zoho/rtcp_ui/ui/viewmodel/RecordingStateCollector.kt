/*
 * Copies each recording-state emission from the meetings client into the view model's recording
 * flag.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal class RecordingStateCollector(private val model: ActiveSpeakerViewModel) {
    suspend fun collect() {
        val result = RTCPMeetingsClient.instance().getIsRecordingState()
        if (result.isSuccess)
            // A null emission means not recording; on a failed call nothing is collected.
            result.data?.collectLatest { isRecording ->
                model.isRecording.value = isRecording == true
            }
    }
}
