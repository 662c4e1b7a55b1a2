/*
 * Passes through the repository's removed-as-secondary-admin notifier state flow; the class holds
 * only the repository reference.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetShowRemovedAsSecondaryAdminNotifierStateUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * Calling invoke repeatedly calls the repository each time rather than reusing an earlier
     * flow.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.getShowRemovedAsSecondaryAdminNotifierState()
    }
}
