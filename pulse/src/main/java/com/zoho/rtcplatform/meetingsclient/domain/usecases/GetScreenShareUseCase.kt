/*
 * Exposes the repository's screen-share stream as a callable object, passing the repository's
 * result through without transforming it.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.flow.Flow

internal class GetScreenShareUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * The flow's element is nullable, so collectors must handle a null member.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
        return rtcpMeetingsRepository.getScreenShare()
    }
}
