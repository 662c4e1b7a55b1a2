/*
 * Ends the current meeting by calling endMeeting with true and null.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal suspend fun RTCPMeetingsRepository.endMeetingOnWms() {
    endMeeting(true, null)
}
