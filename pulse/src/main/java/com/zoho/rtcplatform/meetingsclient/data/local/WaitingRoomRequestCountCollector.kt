/*
 * Forwards each emitted count downstream as a nullable Int.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import kotlinx.coroutines.flow.FlowCollector

class WaitingRoomRequestCountCollector<T>(private val collector: FlowCollector<Int?>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null value stays null, and a value that is not a Long throws ClassCastException.
        collector.emit((value as Long?)?.toInt())
    }
}
