/*
 * Rethrows whatever error it receives unchanged, so the failure propagates to its caller.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.flow.FlowCollector

internal class VideoStatusErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<Boolean>,
        throwable: Throwable
    ) {
        throw throwable
    }
}
