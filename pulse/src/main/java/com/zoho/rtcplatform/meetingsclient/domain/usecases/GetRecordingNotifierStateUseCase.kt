/*
 * Returns the repository's flow of nullable RecordingNotifierData unchanged, a richer counterpart
 * to the Boolean recording-state use case; a null emission reaches collectors directly and must be
 * handled there.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import kotlinx.coroutines.flow.Flow

internal class GetRecordingNotifierStateUseCase constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(): RTCPMeetingsClientResult<Flow<RecordingNotifierData?>> {
        return rtcpMeetingsRepository.getRecordingNotifierState()
    }
}
