/*
 * Unpacks a downstream audio offer from a conference-start response and hands it to the audio
 * downstream connection setup.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleConferenceStartResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.mappers.toDomainEntity

internal suspend fun RTCPMeetingsRepository.startAudioDownStream(downStreamAudioOfferResponse: HandleConferenceStartResponse.ConferenceStartOfferDetailsResponse.DownStreamAudioOfferResponse) {
    // Without an offer SDP nothing is started, and the call just returns.
    val offerSdp = downStreamAudioOfferResponse.offerSdp ?: return

    // Missing candidates or stream ids become empty lists, so the connection still starts.
    val iceCandidates = downStreamAudioOfferResponse.remoteIceCandidates.toDomainEntity() ?: emptyList()
    val streamIds = downStreamAudioOfferResponse.streamIds ?: emptyList()

    startAudioDownStreamConnection(offerSdp, iceCandidates, streamIds)
}
