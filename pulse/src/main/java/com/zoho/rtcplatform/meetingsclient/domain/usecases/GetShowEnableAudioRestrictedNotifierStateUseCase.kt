/*
 * Forwards the repository's enable-audio-restricted notifier state as a flow of nullable Booleans.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetShowEnableAudioRestrictedNotifierStateUseCase(private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository) {
    /**
     * Elements may be null as well as true or false, so collectors must handle three cases.
     */
    operator fun invoke(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return rtcpMeetingsRepository.getShowEnableAudioRestrictedNotifierState()
    }
}
