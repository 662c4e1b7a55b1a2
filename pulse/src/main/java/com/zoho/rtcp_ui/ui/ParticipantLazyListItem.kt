/*
 * Renders one member of a role group as a participant card, looking the member up by index and
 * passing along the current user's id and name.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

/**
 * Takes configurations as a lambda and reads them only while building the card.
 */
@Composable
fun ParticipantLazyListItem(
    scope: LazyItemScope,
    index: Int,
    participantData: Map.Entry<MemberRole, List<RTCPMeetingsMember>>,
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    participantClickAction: (RTCPMeetingsMember) -> Unit
) {
    // The index must lie within this role's member list, or the lookup throws.
    val memberData = participantData.value[index]
    // The lambda is called once for each field; if it returns null, both parts of the user pair
    // are null.
    ParticipantCard(
        user = Pair(currentConfigurations()?.userId, currentConfigurations()?.username),
        participantData = memberData,
        ringUserOrCancelAction = NoOpParticipantAction,
        clickAction = participantClickAction
    )
}
