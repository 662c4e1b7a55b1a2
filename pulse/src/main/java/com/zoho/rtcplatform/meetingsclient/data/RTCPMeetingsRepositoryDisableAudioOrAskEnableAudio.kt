/*
 * Mutes one user or asks them to unmute through the remote source. On success it stores any given
 * restriction flag, on failure it logs, and it returns the response either way.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsResponse

internal suspend fun disableAudioOrAskEnableAudioLambda(
    repository: RTCPMeetingsRepository,
    userId: String,
    disableAudio: Boolean,
    restrictEnableAudio: Boolean?
): RTCPMeetingsResponse<Unit> {
    val response = repository.remoteDataSource.muteOrAskUnMute(
        repository.inMemoryDataSource.conferenceId!!,
        userId,
        disableAudio,
        unmuteRestricted = if(restrictEnableAudio == null) disableAudio && repository.inMemoryDataSource.enableAudioRestricted.value else disableAudio && restrictEnableAudio
    )
    if(response.isSuccess) {
        if(restrictEnableAudio != null)
            repository.inMemoryDataSource.updateEnableAudioRestrictedState(restrictEnableAudio)
    }
    if(response.isSuccess.not()) {
        val error = response.error!!
        Log.e(message = error.cause?.message, exception = error.cause)
    }
    return response
}
