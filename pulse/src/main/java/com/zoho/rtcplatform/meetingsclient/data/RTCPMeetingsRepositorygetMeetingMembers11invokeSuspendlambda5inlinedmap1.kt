/*
 * Presents a flow of member lists as a flow of role-keyed maps; collecting it collects the
 * upstream list flow, handing each list to a wrapper built around the downstream collector.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class `RTCPMeetingsRepository$getMeetingMembers$1$1$invokeSuspend$lambda$5$$inlined$map$1`(
  internal val `$this_unsafeTransform$inlined`: Flow<List<RTCPMeetingsMember>>,
) : Flow<Map<MemberRole, List<RTCPMeetingsMember>>> {
  public override suspend fun collect(collector: FlowCollector<Map<MemberRole, List<RTCPMeetingsMember>>>) {
    // Nothing runs until collect is called, and each call collects the upstream again.
    `$this_unsafeTransform$inlined`.collect(`RTCPMeetingsRepository$getMeetingMembers$1$1$invokeSuspend$lambda$5$$inlined$map$1$2`(collector))
  }
}
