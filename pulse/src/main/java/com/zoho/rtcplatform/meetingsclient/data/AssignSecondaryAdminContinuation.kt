/*
 * Resume point for a suspended repository.assignSecondaryAdmin call. It keeps the state-machine
 * label and the last result. The suppression lets it subclass the standard library's internal
 * ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.rtcplatform.meetingsclient.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AssignSecondaryAdminContinuation(
    private val repository: RTCPMeetingsRepository,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var label: Int = 0
    var result: Any? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks this continuation as being resumed by the state machine.
        this.label = this.label or Int.MIN_VALUE
        // Re-enters the repository method with this continuation, so the method picks up its saved
        // label and result instead of starting over.
        return repository.assignSecondaryAdmin(null, this)
    }
}
