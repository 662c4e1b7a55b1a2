/*
 * Builds the header for one role group in the participant list. It reads the role and its member
 * list to choose a display label and a member count. It then passes these, along with the mute-all
 * and search state, to ParticipantListHeaders.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

@Composable
fun ParticipantLazyListHeader(
    scope: LazyItemScope,
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    participantData: Map.Entry<MemberRole, List<RTCPMeetingsMember>>,
    muteAllState: MutableState<Boolean>,
    muteAllAction: () -> Unit,
    searchOpen: MutableState<Boolean>,
) {
    // Singular role name for one member, collective name otherwise
    val designationName = if (participantData.value.size == 1) participantData.key.details?.name else participantData.key.details?.collectiveName
    // Delegated reads subscribe this composable to both states, so toggling mute-all or search
    // recomposes the header.
    val muteAllShowState by muteAllState
    val searchOpenState by searchOpen
    // The label falls back to the role's singular name, then to its raw value, and both ring-all
    // callbacks are no-ops. Six members of a non-admin role pass a count of 6, while five members
    // pass 0.
    ParticipantListHeaders(
        currentConfigurations,
        participantData.key,
        designationName ?: participantData.key.details?.name ?: participantData.key.value,
        muteAllShowState,
        false,
        muteAllAction,
        NoOpRingAllAction,
        NoOpCancelRingAllAction,
        searchOpenState,
        // Member count is only shown for non-admin groups of more than five
        if(participantData.key != MemberRole.PRIMARY_ADMIN && participantData.key != MemberRole.SECONDARY_ADMIN && participantData.value.size > 5) participantData.value.size else 0
    )
}
