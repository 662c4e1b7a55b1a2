package com.zoho.rtcplatform.meetingsclient.data

/**
 * Handled the same as onWMSMessageEndMeetingA: uninitialize, with no info.
 */
internal suspend fun RTCPMeetingsRepository.onWMSMessageEndMeetingB() = endMeeting(true, null)
