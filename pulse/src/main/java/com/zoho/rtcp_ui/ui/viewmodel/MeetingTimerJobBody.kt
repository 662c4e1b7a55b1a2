package com.zoho.rtcp_ui.ui.viewmodel

import kotlinx.coroutines.flow.collectLatest

/** Subscribes to the elapsed-time flow and collects ticks. */
internal class MeetingTimerJobBody(
    private val model: ActiveSpeakerViewModel,
    private val meetingStart: Long?
) {
    suspend fun run() {
        // collectLatest drops unfinished handling of a tick once a newer tick arrives.
        model.initTimer(meetingStart!!).collectLatest { model.updateMeetingTimer(it) }
    }
}
