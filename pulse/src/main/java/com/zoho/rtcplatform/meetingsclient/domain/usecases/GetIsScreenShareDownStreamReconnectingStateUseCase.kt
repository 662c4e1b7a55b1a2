/*
 * Passes through the repository's Boolean flow for screen-share downstream reconnection; like its
 * audio and video counterparts, it holds no state and applies no mapping.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetIsScreenShareDownStreamReconnectingStateUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.getIsScreenShareDownStreamReconnectingState()
    }
}
