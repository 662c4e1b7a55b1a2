/*
 * Specializes MeetingAction with only the primary fields, so its alternate keeps the base defaults
 * and allowAlternateAction always returns false.
 */
package com.zoho.rtcp_ui.groupcall.actions.meeting

import android.app.Activity
import androidx.annotation.DrawableRes
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult

class WaitingRoomAction(
    name: String,
    @DrawableRes getIconDrawableResId: Int,
    allowAction: () -> Boolean,
    action: suspend (Activity) -> RTCPMeetingsUiResult<Unit>
) : MeetingAction(
    name = name,
    getIconDrawableResId = getIconDrawableResId,
    allowAction = allowAction,
    action = action
)
