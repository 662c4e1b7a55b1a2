/*
 * Fetches members' audio statuses, excluding admins, for the stored conference and relays the
 * mapped booleans into the collector.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun emitAudioDisabledStatus(repository: RTCPMeetingsRepository, collector: FlowCollector<Boolean>) {
    val result = repository.localDataSource
        .getMembersAudioStatusExcludingAdmins(repository.inMemoryDataSource.conferenceId!!)
    // A failed lookup emits nothing.
    if (result.isSuccess) {
        collector.emitAll(AudioDisabledMapFlow(result.data))
    }
}
