/*
 * Passes the repository's waiting-room request status stream through, each element a nullable
 * WaitingRoomStatus.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import kotlinx.coroutines.flow.Flow

internal class GetWaitingRoomRequestStatusUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * Null elements can occur by type, so collectors must handle a missing status alongside real
     * WaitingRoomStatus values.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<WaitingRoomStatus?>> {
        return rtcpMeetingsRepository.getWaitingRoomRequestStatus()
    }
}
