/*
 * Takes the answer SDP and remote ICE candidates from the response, maps the candidates to domain
 * entities, and passes both to setAnswerSDP for the mode.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleAnswerSdpResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.mappers.toDomainEntity
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode

internal suspend fun RTCPMeetingsRepository.setAnswerSdpAndCandidates(
    mode: MeetingConnectionMode,
    response: HandleAnswerSdpResponse
) {
    // Either !! throws if the value is null, so setAnswerSDP is never reached.
    val answerSdp = response.answerSdp!!
    val remoteIceCandidates = response.remoteIceCandidates.toDomainEntity()!!
    setAnswerSDP(mode, answerSdp, remoteIceCandidates)
}
