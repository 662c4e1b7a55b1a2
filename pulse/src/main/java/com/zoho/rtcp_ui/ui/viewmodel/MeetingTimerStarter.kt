package com.zoho.rtcp_ui.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Fetches the meeting start time and launches the elapsed-time timer job. */
internal class MeetingTimerStarter(private val model: ActiveSpeakerViewModel) {
    suspend fun run() {
        // The stage can show before the meeting's start push is handled; that push brings the
        // start time, then clears the loader.
        RTCPMeetingsClient.instance().getActiveMeetingLoadingState().data?.first { !it }
        val meetingStartTimeResult = RTCPMeetingsClient.instance().getMeetingStartTime()
        if (meetingStartTimeResult.isSuccess) {
            val meetingStartTime = meetingStartTimeResult.data
            // Cancelling any earlier job first keeps only one timer running if this runs again;
            // the new job ends with the view model scope.
            model.meetingTimerJob?.cancel()
            model.meetingTimerJob = model.viewModelScope.launch(Dispatchers.IO) {
                MeetingTimerJobBody(model, meetingStartTime).run()
            }
        }
    }
}
