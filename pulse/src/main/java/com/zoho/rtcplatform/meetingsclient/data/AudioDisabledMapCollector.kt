/*
 * Emits true downstream when the received list contains no true; empty lists also give true.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.FlowCollector

class AudioDisabledMapCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val all = !(value as List<*>).contains(true)
        collector.emit(all)
    }
}
