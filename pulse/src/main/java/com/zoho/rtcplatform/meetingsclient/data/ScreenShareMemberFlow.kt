/*
 * Wraps an upstream flow so each value passes through ScreenShareMemberCollector before reaching
 * the downstream collector.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ScreenShareMemberFlow<T>(
    private val upstream: Flow<T?>,
    private val repository: RTCPMeetingsRepository
) : Flow<RTCPMeetingsMember?> {

    override suspend fun collect(collector: FlowCollector<RTCPMeetingsMember?>) {
        // Every downstream collect starts a new collection of upstream.
        upstream.collect(ScreenShareMemberCollector(collector, repository))
    }
}
