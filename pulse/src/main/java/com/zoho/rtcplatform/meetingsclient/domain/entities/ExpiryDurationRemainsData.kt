package com.zoho.rtcplatform.meetingsclient.domain.entities

/**
 * One tick of the meeting time-limit banner: the server time now and what is left, in milliseconds.
 */
data class ExpiryDurationRemainsData(val currentTime: Long, val timeRemainingForMeetingExpiry: Long)
