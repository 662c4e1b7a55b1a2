/*
 * Models one serializable remote ICE candidate; each of its three fields is nullable.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.entities

import kotlinx.serialization.Serializable

@Serializable
data class RemoteIceCandidatesResponse(val sdpMLineIndex: Int?, val candidate: String?, val sdpMid: String?)
