/*
 * Hides the member action sheet on the main dispatcher, then runs at most one member action and
 * sets triggerAlternateAction.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.groupcall.actions.user.RTCPMemberAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserActionRunner(
    private val memberAction: RTCPMemberAction,
    private val rtcpMember: RTCPMeetingsMember,
    private val triggerAlternateAction: MutableState<Boolean>,
    private val userActionSheetState: ModalBottomSheetState
) {
    suspend fun run() {
        // Suspends until the sheet's hide call returns, so neither action starts while the sheet
        // is still closing.
        withContext(Dispatchers.Main) {
            userActionSheetState.hide()
        }

        // The alternate action wins; the plain action is checked only when the alternate is
        // refused, and if neither is allowed the flag is left unchanged.
        if (memberAction.allowAlternateAction(rtcpMember)) {
            memberAction.alternateAction(rtcpMember)
            triggerAlternateAction.value = true
        } else {
            if (memberAction.allowAction(rtcpMember)) {
                memberAction.action(rtcpMember)
                triggerAlternateAction.value = true
            }
        }

    }

}
