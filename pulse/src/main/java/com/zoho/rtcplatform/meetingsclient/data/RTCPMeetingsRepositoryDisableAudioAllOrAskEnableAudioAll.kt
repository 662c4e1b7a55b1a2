/*
 * Mutes everyone except the conference admins, or asks everyone to unmute, through the remote
 * source. It then stores the new mute-all state and any restriction flag in memory. Admin IDs come
 * from the local source as a flow, and only the first list it emits is sent as exclusions.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

internal suspend fun disableAudioAllOrAskEnableAudioAllLambda(
    repository: RTCPMeetingsRepository,
    disableAudioAll: Boolean,
    restrictEnableAudio: Boolean?
): RTCPMeetingsClientResult<Flow<List<String>>> {
    val result = repository.localDataSource.getAdminsUserIds(repository.inMemoryDataSource.conferenceId!!)
    if(result.isSuccess) {
        // unmuteRestricted can only be true when muting. If disableAudioAll is false, it is false.
        // If restrictEnableAudio is null, the stored restriction flag is used.
        val response = repository.remoteDataSource.muteAllOrAskUnMuteAll(
                repository.inMemoryDataSource.conferenceId!!,
                disableAudioAll,
                excludedIds = result.data.first(),
                unmuteRestricted = if(restrictEnableAudio == null) { disableAudioAll && repository.inMemoryDataSource.enableAudioRestricted.value } else disableAudioAll && restrictEnableAudio
            )
        if(response.isSuccess) {
            repository.inMemoryDataSource.updateMuteAllStatus(disableAudioAll)
            // A null restrictEnableAudio leaves the stored restriction as it was.
            if(restrictEnableAudio != null)
                repository.inMemoryDataSource.updateEnableAudioRestrictedState(restrictEnableAudio)
        }
        if(response.isSuccess.not()) {
            val error = response.error!!
            Log.e(message = error.cause?.message, exception = error.cause)
            throw RTCPMeetingsClientException(error.data?.message ?: "Mute all failed", error.cause)
        }
    }
    if(!result.isSuccess) {
        // A failed admin lookup is only logged, and that failed result goes back to the caller.
        val error = result.error as RTCPMeetingsClientResult.Error
        Log.e(message = error.message, exception = error.cause)
    }
    // A failed remote call throws above, so the caller's result reports it.
    return result
}
