/*
 * Looks up the current user's video status for the current conference and re-emits each non-null
 * value until that flow completes.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull

internal class VideoStatusEmitter(
    private val repository: RTCPMeetingsRepository
) {
    suspend operator fun invoke(
        collector: FlowCollector<Boolean>) {
        // Throws if conferenceId, configurations or its userId is null, so both must be set before
        // this is invoked.
        val result = repository.localDataSource.getVideoStatusById(repository.inMemoryDataSource.conferenceId!!,repository.inMemoryDataSource.configurations?.userId!!)
        // On failure nothing is emitted and the call returns normally.
        if (result.isSuccess) {
            collector.emitAll(result.data.filterNotNull())
        }
    }
}
