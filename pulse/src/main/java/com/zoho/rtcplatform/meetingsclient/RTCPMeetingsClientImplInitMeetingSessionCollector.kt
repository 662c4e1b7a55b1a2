/*
 * Wraps a producer scope as a string flow collector, passing each emitted value on with a
 * non-suspending trySend.
 */
package com.zoho.rtcplatform.meetingsclient

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class RTCPMeetingsClientImplInitMeetingSessionCollector<T>(private val scope: ProducerScope<String>) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        scope.trySend(value)
    }
}
