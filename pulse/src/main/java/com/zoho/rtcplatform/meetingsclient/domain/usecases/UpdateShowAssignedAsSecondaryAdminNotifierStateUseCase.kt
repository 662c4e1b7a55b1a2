/*
 * Forwards the show flag for the assigned-as-secondary-admin notifier to the repository and
 * returns the repository's result unchanged. invoke does not suspend.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

internal class UpdateShowAssignedAsSecondaryAdminNotifierStateUseCase internal constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(
        isEnabled: Boolean
    ): RTCPMeetingsClientResult<Unit> {
        return rtcpMeetingsRepository.updateShowAssignedAsSecondaryAdminNotifierState(isEnabled)
    }
}
