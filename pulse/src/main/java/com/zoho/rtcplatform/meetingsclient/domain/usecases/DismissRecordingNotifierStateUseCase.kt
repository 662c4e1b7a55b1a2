package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for dismissing the recording notifier state.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations
 *
 * @see BaseRTCPMeetingsRepository.dismissRecordingNotifierState
 */
internal class DismissRecordingNotifierStateUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Dismisses the recording notifier state.
     *
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Unit> {
        // Unlike most use cases here, this is not suspend, so it can be called from ordinary code.
        // The repository result is returned unchanged.
        return rtcpMeetingsRepository.dismissRecordingNotifierState()
    }
}
