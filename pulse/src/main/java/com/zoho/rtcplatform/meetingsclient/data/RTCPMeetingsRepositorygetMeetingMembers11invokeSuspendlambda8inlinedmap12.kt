/*
 * Adapts a collector of role-keyed maps to accept raw values, grouping each member list by role
 * before emitting.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

import kotlinx.coroutines.flow.FlowCollector

/** Groups each emitted member list by role before passing it on. */
public class `RTCPMeetingsRepository$getMeetingMembers$1$1$invokeSuspend$lambda$8$$inlined$map$1$2`<T>(
  internal val `$this_unsafeFlow`: FlowCollector<Map<MemberRole, List<RTCPMeetingsMember>>>,
) : FlowCollector<T> {
  public override suspend fun emit(`value`: T) {
    // A value that is not a List throws ClassCastException here; element types are not checked.
    return `$this_unsafeFlow`.emit((value as List<RTCPMeetingsMember>).groupBy { member ->
        member.role
    })
  }
}
