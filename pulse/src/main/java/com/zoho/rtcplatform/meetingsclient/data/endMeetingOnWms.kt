package com.zoho.rtcplatform.meetingsclient.data

private suspend fun RTCPMeetingsRepository.endMeetingOnWms() {
    endMeeting(withReason = true, endAction = null)
}
