package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

/**
 * UseCase for disabling audio for all participants or asking all to enable audio.
 *
 * @property rtcpMeetingsRepository Repository for meeting operations
 *
 * @see BaseRTCPMeetingsRepository.disableAudioAllOrAskEnableAudioAll
 * @see DisableAudioOrAskEnableAudioUseCase
 */
internal class DisableAudioAllOrAskEnableAudioAllUseCase(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    /**
     * Disables audio for all participants or asks them to enable audio.
     *
     * @param disable True to disable audio, false to enable/ask enable.
     * @param askEnable If true, sends request instead of forcing enable.
     * @return RTCPMeetingsClientResult containing Unit on success.
     */
    suspend operator fun invoke(disable: Boolean, askEnable: Boolean?): RTCPMeetingsClientResult<Unit> {
        // askEnable stays nullable and is forwarded as is, so null reaches the repository rather
        // than being turned into false here. What disable combined with askEnable means is decided
        // by the repository.
        return rtcpMeetingsRepository.disableAudioAllOrAskEnableAudioAll(disable, askEnable)
    }
}
