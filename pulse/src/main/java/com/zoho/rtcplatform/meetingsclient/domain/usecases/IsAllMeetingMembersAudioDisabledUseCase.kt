/*
 * Forwards the repository's flow telling whether all meeting members have audio disabled, with no
 * computation in this class.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class IsAllMeetingMembersAudioDisabledUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * Whatever decides the value lives in the repository; this only returns its result.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return rtcpMeetingsRepository.isAllMeetingMembersAudioDisabled()
    }
}
