/*
 * Serializable holder for an SDP answer message: the answer SDP, remote ICE candidates and media
 * server details, each nullable.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class HandleAnswerSdpResponse(val conferenceId: String?, val connectionDataMode: Int?, val remoteIceCandidates: List<RemoteIceCandidatesResponse>?, val answerSdp: String?, val mediaServerIp: String?, val connectionType: String?)
