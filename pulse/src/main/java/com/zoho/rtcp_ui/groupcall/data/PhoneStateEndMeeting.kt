/*
 * Ends the meeting through MeetingRepository.endMeeting, passing null.
 */
package com.zoho.rtcp_ui.groupcall.data

internal fun MeetingRepository.endMeetingOnPhoneState() {
    endMeeting(null)
}
