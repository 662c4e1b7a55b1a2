package com.zoho.rtcplatform.meetingsclient.data

/**
 * Handled the same as onWMSMessageConferenceEnd: uninitialize, with no info.
 */
internal suspend fun RTCPMeetingsRepository.onWMSMessageParticipantLimitExceeded() = endMeeting(true, null)
