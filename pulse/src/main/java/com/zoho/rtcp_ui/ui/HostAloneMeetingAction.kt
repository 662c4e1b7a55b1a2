/*
 * Runs a meeting action with the activity currently held in the state, only when the action
 * reports it is allowed.
 */
package com.zoho.rtcp_ui.ui

import android.app.Activity
import androidx.compose.runtime.State
import com.zoho.rtcp_ui.groupcall.actions.meeting.MeetingAction

internal suspend fun runAllowedMeetingAction(meetingAction: MeetingAction, activity: State<Activity>) {
    if(meetingAction.allowAction()) {
        meetingAction.action(activity.value)
    }
}
