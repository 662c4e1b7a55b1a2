/*
 * Opens the participant list screen after putting the meeting title and participant count into the
 * current back stack entry's arguments.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens

internal class ParticipantListNavigation(
    private val navController: NavController?,
    private val meetingTitle: MutableState<String>,
    private val participantsCount: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // The values are written before navigate because the current entry becomes the new screen
        // afterwards. A null controller or bundle skips them.
        navController
            ?.currentBackStackEntry
            ?.arguments
            ?.apply {
                putString("meeting_title", meetingTitle.value)
                putInt("participants_count", participantsCount.value)
            }
        navController?.navigate(GroupCallScreens.ParticipantListScreen.route)
    }
}
