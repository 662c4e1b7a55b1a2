package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.CoroutineScope

/**
 * This class encapsulates the logic for updating the audio status to off.
 */
internal class AudioStatusUpdater(
    private val repository: RTCPMeetingsRepository,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scope.run {
            // Passing false sets the audio status to off.
            repository.updateAudioStatus(false)
        }
    }

}
