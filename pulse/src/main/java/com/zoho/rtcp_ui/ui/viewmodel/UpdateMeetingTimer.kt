/*
 * Stores the given timer text in meetingTimer exactly as passed.
 */
package com.zoho.rtcp_ui.ui.viewmodel

internal fun ActiveSpeakerViewModel.updateMeetingTimer(timer: String) {
    meetingTimer.value = timer
}
