/*
 * Exposes an Int? flow over an upstream Long? flow; each collect starts a fresh upstream
 * collection through WaitingRoomRequestCountCollector.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WaitingRoomRequestCountFlow(
    private val upstream: Flow<Long?>
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) =
        upstream.collect(WaitingRoomRequestCountCollector(collector))
}
