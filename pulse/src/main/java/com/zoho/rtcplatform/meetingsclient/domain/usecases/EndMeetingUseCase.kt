package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for ending the current meeting.
 * 
 * The repository is always called with `endForAll = false`.
 * 
 * @param rtcpMeetingsRepository Repository for meeting operations
 */
internal class EndMeetingUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Ends the meeting with `endForAll = false`.
     * 
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(id: String?): RTCPMeetingsClientResult<Unit> {
        // endForAll is always false here, so callers cannot request the end-for-all path through
        // this use case. id is passed by name and is not checked.
        return rtcpMeetingsRepository.endMeeting(endForAll = false, captchaResult = id)
    }
}
