/*
 * Disposes the meetings client each time a collected flow emits true and ignores false values.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

import kotlinx.coroutines.flow.FlowCollector

internal object RTCPMeetingsRepositoryDisposeCollector: FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if(value) RTCPMeetingsClient.dispose()
    }
}
