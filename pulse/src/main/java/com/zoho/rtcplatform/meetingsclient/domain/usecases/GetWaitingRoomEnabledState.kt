/*
 * Reads the waiting-room enabled flag once from the repository, as a plain Boolean rather than a
 * flow.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class GetWaitingRoomEnabledState(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
     /**
      * Returns a single value; for changes over time, GetWaitingRoomEnabledStateObservableUseCase
      * gives the flow form.
      */
     operator fun invoke(): RTCPMeetingsClientResult<Boolean> {
        return rtcpMeetingsRepository.getWaitingRoomEnabledState()
    }
}
