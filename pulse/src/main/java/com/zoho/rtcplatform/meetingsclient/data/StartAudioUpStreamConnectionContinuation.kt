/*
 * Holds the suspended state of a startAudioUpStreamConnection call and resumes it by calling that
 * method again with itself as the continuation.
 */
package com.zoho.rtcplatform.meetingsclient.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation holding the suspension state of start audio upstream connection */
private class StartAudioUpStreamConnectionContinuation(
    private val repository: RTCPMeetingsRepository,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var result: Any? = null

    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of label while keeping its lower bits, then re-enters with WMS polling
        // off.
        this.label = this.label or Integer.MIN_VALUE

        return repository.startAudioUpStreamConnection(shouldStartWmsPolling = false, this)
    }
}
