/*
 * Starts a screen-share downstream connection from a WMS offer's SDP, the current screen-share
 * user id and the offer's remote ICE candidates.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleOfferSDPResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.mappers.toDomainEntity

internal suspend fun RTCPMeetingsRepository.answerWmsScreenShareOffer(
    handleOfferSDPResponse: HandleOfferSDPResponse,
) {
    // A null SDP or a null user id throws, while null candidates become an empty list.
    startScreenShareDownStreamConnection(
        handleOfferSDPResponse.offerSdp!!,
        inMemoryDataSource.screenShareUserId.value!!,
        handleOfferSDPResponse
            .remoteIceCandidates
            .toDomainEntity() ?: emptyList(),
    )
}
