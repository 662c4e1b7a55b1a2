/*
 * A user's meeting request. isGuest defaults to true when the id starts with "RT_2_".
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

data class RTCPMeetingRequest(
    val rtcpUserId: String,
    val name: String?,
    private val requestType: RequestType = RequestType.NONE,
    val isGuest: Boolean = rtcpUserId.startsWith("RT_2_"),
)
