/*
 * Carries one media connection event: mediaOperation is always set, and every other field defaults
 * to null or false, so each producer fills in only the fields its operation uses.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.IceCandidate

/**
 * The listeners fill sdp and iceCandidate only for OFFER and ANSWER events, and they leave the
 * grid and stream maps null.
 */
data class RTCPMeetingsMediaData(
    val mediaOperation: MediaConnectionOperation,
    val sdp: String? = null,
    val screenShareStreamId: String? = null,
    val reconnection: Boolean =false,
    val gridPageNumber:Int? = null,
    val userIds:List<String>? = null,
    val streamIds:List<String>? = null,
    val streamIdUserId:Map<String,String>? = null,
    val streamIdTimestamp:Map<String,Long>? = null,
    val gridPageDetails:Map<Int, Map<String,String>>? = null,
    val iceCandidate :IceCandidate? = null,
)
