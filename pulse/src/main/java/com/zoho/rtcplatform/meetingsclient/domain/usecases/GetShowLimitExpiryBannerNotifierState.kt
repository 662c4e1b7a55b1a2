/*
 * Exposes the repository's limit-expiry banner state as a flow of ExpiryDurationRemainsData,
 * returned exactly as the repository built it.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import kotlinx.coroutines.flow.Flow

internal class GetShowLimitExpiryBannerNotifierState(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * A null element is possible by type, so collectors must handle it apart from present expiry
     * data.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<ExpiryDurationRemainsData?>> {
        return rtcpMeetingsRepository.getShowLimitExpiryBannerNotifierState()
    }
}
