/*
 * Starts a video downstream connection from a WMS offer's SDP, its remote ICE candidates and its
 * stream ids.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleOfferSDPResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.mappers.toDomainEntity

internal suspend fun RTCPMeetingsRepository.answerWmsVideoOffer(
    handleOfferSDPResponse: HandleOfferSDPResponse,
) {
    // A null offerSdp throws here, while null candidates or stream ids become empty lists.
    startVideoDownStreamConnection(
        handleOfferSDPResponse.offerSdp!!,
        handleOfferSDPResponse
            .remoteIceCandidates
            .toDomainEntity() ?: emptyList(),
        handleOfferSDPResponse.streamIds ?: emptyList(),
    )
}
