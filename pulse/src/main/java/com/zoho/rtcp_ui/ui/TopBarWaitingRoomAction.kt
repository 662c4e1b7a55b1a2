/*
 * When invoked, navigates to the host waiting room screen and then clears the join-request
 * notification flag.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens

internal class TopBarWaitingRoomAction(
    private val navController: NavController?,
    private val notifyJoinRequest: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With a null NavController nothing navigates, yet the flag is still cleared.
        navController?.navigate(GroupCallScreens.HostWaitingRoomScreen.route)
        notifyJoinRequest.value = false
    }
}
