package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for disabling audio for a specific participant or asking to enable audio.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations
 *
 * @see BaseRTCPMeetingsRepository.disableAudioOrAskEnableAudio
 * @see DisableAudioAllOrAskEnableAudioAllUseCase
 */
internal class DisableAudioOrAskEnableAudioUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Disables audio or asks a participant to enable their audio.
     *
     * @param disable True to disable audio, false to enable/ask enable.
     * @param memberId The unique identifier of the participant.
     * @param askEnable If true, sends request instead of forcing enable.
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(
        disable: Boolean,
        memberId: String,
        askEnable: Boolean?
    ): RTCPMeetingsClientResult<Unit> {
        // This applies to the single member named by memberId, which is forwarded unchecked.
        // Arguments are passed by position in the repository's order disable, memberId, askEnable,
        // and a null askEnable is forwarded without a default.
        return rtcpMeetingsRepository.disableAudioOrAskEnableAudio(disable, memberId, askEnable)
    }
}
