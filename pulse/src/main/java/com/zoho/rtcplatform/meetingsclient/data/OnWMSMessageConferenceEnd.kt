/*
 * Ends the meeting by calling endMeeting with true and no second argument.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal suspend fun RTCPMeetingsRepository.onWMSMessageConferenceEnd() = endMeeting(true, null)
