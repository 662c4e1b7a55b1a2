/*
 * Lazy-list item that renders the invite card, passing along the caller's coroutine scope and the
 * invite action the card runs.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zoho.rtcp_ui.groupcall.actions.meeting.InviteAction
import kotlinx.coroutines.CoroutineScope

@Composable
fun ParticipantLazyListInviteItem(
    scope: LazyItemScope,
    coroutineScope: CoroutineScope,
    inviteAction: InviteAction,
) {
    InviteCard(coroutineScope = coroutineScope, inviteAction = inviteAction)
}
