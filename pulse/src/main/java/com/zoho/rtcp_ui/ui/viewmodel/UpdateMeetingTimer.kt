package com.zoho.rtcp_ui.ui.viewmodel

/**
 * Stores the timer text as given, without formatting or validation.
 */
internal fun ActiveSpeakerViewModel.updateMeetingTimer(it: String) {
    meetingTimer.value = it
}
