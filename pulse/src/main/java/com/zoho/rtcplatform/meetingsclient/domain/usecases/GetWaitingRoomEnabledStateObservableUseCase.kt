/*
 * Returns the repository's waiting-room enabled state as a flow, the observable counterpart to the
 * one-shot GetWaitingRoomEnabledState.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetWaitingRoomEnabledStateObservableUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * Elements are non-null Booleans, and the class adds no mapping of its own.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.getWaitingRoomEnabledStateObservable()
    }
}
