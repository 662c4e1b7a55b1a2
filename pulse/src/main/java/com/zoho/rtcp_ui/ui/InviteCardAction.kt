/*
 * Runs the invite action with the activity the state holds at call time, but only when the action
 * reports it is allowed.
 */
package com.zoho.rtcp_ui.ui

import android.app.Activity
import androidx.compose.runtime.State
import com.zoho.rtcp_ui.groupcall.actions.meeting.InviteAction

suspend fun inviteCardAction(inviteAction: InviteAction, activity: State<Activity>) {
    if (inviteAction.allowAction()) {
        inviteAction.action(activity.value)
    }
}
