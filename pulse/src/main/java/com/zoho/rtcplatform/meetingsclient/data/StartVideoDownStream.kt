/*
 * Unpacks a downstream video offer from a conference-start response and passes its SDP, ICE
 * candidates and stream ids to the video downstream connection setup.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleConferenceStartResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.mappers.toDomainEntity

internal suspend fun RTCPMeetingsRepository.startVideoDownStream(downStreamVideoOfferResponse: HandleConferenceStartResponse.ConferenceStartOfferDetailsResponse.DownStreamVideoOfferResponse) {
    // Unlike the audio path, a missing offer SDP throws NullPointerException here instead of
    // returning.
    val offerSdp = downStreamVideoOfferResponse.offerSdp!!
    val iceCandidates = downStreamVideoOfferResponse.remoteIceCandidates.toDomainEntity() ?: emptyList()
    val streamIds = downStreamVideoOfferResponse.streamIds ?: emptyList()
    startVideoDownStreamConnection(offerSdp, iceCandidates, streamIds)
}
