/*
 * Returns the repository's stream of stage member lists without filtering or sorting them.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.flow.Flow

internal class GetStageMembersUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * The list itself is nullable, so collectors must tell a null list apart from an empty one.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>> {
        return rtcpMeetingsRepository.getStageMembers()
    }
}
