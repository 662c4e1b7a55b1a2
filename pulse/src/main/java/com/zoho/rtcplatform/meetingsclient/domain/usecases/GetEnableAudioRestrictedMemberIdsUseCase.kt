/*
 * Hands out the repository's flow of member id lists tied to audio restriction, unchanged; the
 * list type is non-null, so collectors need no null check on the list itself.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetEnableAudioRestrictedMemberIdsUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<List<String>>> {
        return rtcpMeetingsRepository.getEnableAudioRestrictedMemberIds()
    }
}
