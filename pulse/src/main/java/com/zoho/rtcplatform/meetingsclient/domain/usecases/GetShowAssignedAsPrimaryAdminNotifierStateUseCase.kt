/*
 * Forwards the repository's primary-admin notifier state flow to callers, doing no work beyond
 * that single delegation.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetShowAssignedAsPrimaryAdminNotifierStateUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * Not suspending, so it can be called outside a coroutine; only collecting the returned flow
     * needs one.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.getShowAssignedAsPrimaryAdminNotifierState()
    }
}
