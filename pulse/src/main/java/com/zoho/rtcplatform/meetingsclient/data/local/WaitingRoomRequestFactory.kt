/*
 * Builds an RTCPMeetingsRequest from a six-value waiting-room request record by implementing the
 * matching function type.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingRequest
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

internal object WaitingRoomRequestFactory : (
    Long,
    String,
    String,
    RequestType,
    Long,
    String?
) -> RTCPMeetingRequest {
    override fun invoke(
        timestamp: Long,
        confId: String,
        userId: String,
        requestType: RequestType,
        requestId: Long,
        configuration: String?
    ): RTCPMeetingRequest {
        // Only the user id, configuration and request type are kept; timestamp, confId and
        // requestId are dropped.
        return RTCPMeetingRequest(userId, configuration, requestType)
    }
}
