/*
 * Delegates to the repository for the assigned-as-secondary-admin notifier state, returning the
 * same result object the repository produced.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetShowAssignedAsSecondaryAdminNotifierStateUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * Emitted values are non-null Booleans, unlike the nullable enable-audio-restricted variant.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.getShowAssignedAsSecondaryAdminNotifierState()
    }
}
