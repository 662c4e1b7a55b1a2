/*
 * Supplies list keys for one role group by mapping a position to that member's rtcpUserId; the
 * index must lie within the member list.
 */
package com.zoho.rtcp_ui.ui

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

class ParticipantLazyListKey(private val participantData: Map.Entry<MemberRole, List<RTCPMeetingsMember>>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return participantData.value[index].rtcpUserId
    }
}
