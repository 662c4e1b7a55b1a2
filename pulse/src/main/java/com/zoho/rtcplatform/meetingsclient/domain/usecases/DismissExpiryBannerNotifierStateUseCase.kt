package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for dismissing the expiry banner notifier state.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations
 *
 * @see BaseRTCPMeetingsRepository.dismissExpiryBannerNotifierState
 */
internal class DismissExpiryBannerNotifierStateUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {

    /**
     * Executes the dismissal action and returns the result of the operation.
     *
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Unit> {
        // This is not suspend, so it can be called outside a coroutine. The repository's
        // dismissExpiryBannerNotifierState is therefore also non-suspending, and its result is
        // returned unchanged.
        return rtcpMeetingsRepository.dismissExpiryBannerNotifierState()
    }
}
