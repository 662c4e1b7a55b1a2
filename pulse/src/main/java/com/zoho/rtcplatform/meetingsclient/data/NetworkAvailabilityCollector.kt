/*
 * Writes each network-availability value from a flow into the repository's in-memory data source,
 * so that store holds the latest value.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.FlowCollector

internal class NetworkAvailabilityCollector(private val repository: RTCPMeetingsRepository) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        repository.inMemoryDataSource.updateNetworkAvailability(value)
    }

}
