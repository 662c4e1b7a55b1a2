package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleAVStatusResponse
import kotlinx.coroutines.CoroutineScope

/**
 * This class encapsulates the logic for handling the audio restricted status.
 *
 * @param repository instance of [RTCPMeetingsRepository].
 * @param response [HandleAVStatusResponse] data class.
 */
internal class AudioRestrictedStatusUpdater(
    private val repository: RTCPMeetingsRepository,
    private val response: HandleAVStatusResponse
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = scope.run {
        // The row is keyed by connectionHostId rather than a user id. unMuteRestricted is stored
        // exactly as received, and a null id throws.
        repository.localDataSource.updateEnableAudioRestrictedStatus(
            response.conferenceId!!,
            response.connectionHostId!!,
            response.unMuteRestricted
        )
    }
}
