/*
 * Maps remote ICE candidate responses to IceCandidate objects, filling missing text fields with
 * empty strings and a missing index with 0; a null list yields null.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.mappers

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.RemoteIceCandidatesResponse

internal fun List<RemoteIceCandidatesResponse>?.toDomainEntity(): List<IceCandidate>? {
    return this?.map {
        IceCandidate(
            it.sdpMid ?: "",
            it.sdpMLineIndex ?: 0,
            it.candidate ?: ""
        )
    }
}
