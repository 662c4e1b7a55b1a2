/*
 * Wraps a flow of boolean lists, turning each list into one boolean through
 * AudioDisabledMapCollector when collected.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AudioDisabledMapFlow(private val flow: Flow<List<Boolean>>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(AudioDisabledMapCollector<List<Boolean>>(collector))
    }
}
