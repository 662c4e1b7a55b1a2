/*
 * Filters the master list locally for an immediate result, then collects the client's matching
 * members and replaces the list as results arrive.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun SearchContactAction(viewModel: ParticipantsListUIViewModel) {

    // Case-insensitive name match within each group; groups with no matches are dropped.
    viewModel.participantsData.value = viewModel.participantsDataMaster.value.mapValues { entry ->
        entry.value.filter { member ->
            member.name!!.contains(viewModel.searchQuery.value, true)
        }
    }.filterValues { it.isNotEmpty() }

    val allMeetingMembers =
        RTCPMeetingsClient.instance().getMeetingMembers(viewModel.searchQuery.value)

    if (allMeetingMembers.isSuccess) {

        allMeetingMembers.data?.collectLatest {

            // Only an unfiltered result refreshes the master copy used for local filtering.
            if (viewModel.searchQuery.value.isEmpty()) {
                viewModel.participantsDataMaster.value = it ?: emptyMap()
            }

            if (it != viewModel.participantsData.value)
                viewModel.participantsData.value = it ?: emptyMap()
            viewModel.loadingState.value = false
        }
    }

}
