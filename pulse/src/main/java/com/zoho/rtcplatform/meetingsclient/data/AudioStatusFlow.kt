/*
 * Streams the current user's audio status for the current conference from local storage, skipping
 * null values, and emits nothing if the lookup fails.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow

internal fun RTCPMeetingsRepository.audioStatusFlow(): Flow<Boolean> = flow {
    // Both ids must already be set, as produceClientToken does; a missing one throws when the flow
    // is collected.
    val conferenceId = inMemoryDataSource.conferenceId!!
    val userId = inMemoryDataSource.configurations?.userId!!
    val result = localDataSource.getAudioStatusById(conferenceId, userId)
    if(result.isSuccess){
        emitAll(result.data.filterNotNull())
    }
}.catch { throw it }
