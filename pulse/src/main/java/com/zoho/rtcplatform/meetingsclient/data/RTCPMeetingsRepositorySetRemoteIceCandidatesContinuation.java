/*
 * Holds the progress of a suspended setRemoteIceCandidates call so the repository can resume it.
 * invokeSuspend stores the delivered result and then calls that method again with this object.
 */
package com.zoho.rtcplatform.meetingsclient.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

final class RTCPMeetingsRepositorySetRemoteIceCandidatesContinuation extends ContinuationImpl {
    Object L$0;
    Object L$1;
    int label;
    Object result;
    private final RTCPMeetingsRepository repository;

    RTCPMeetingsRepositorySetRemoteIceCandidatesContinuation(RTCPMeetingsRepository repository,
            Continuation<Object> continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the continuation as resumed so the suspend function reuses its saved state
        label |= 0x80000000;
        // Passes null as the first argument and this object as the continuation, whose label and
        // result carry the resume point.
        return repository.setRemoteIceCandidates(null, this);
    }
}
