package com.zoho.rtcp_ui.groupcall.actions.meeting

import android.app.Activity
import androidx.annotation.DrawableRes
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult

/**
 * Takes only the primary action, like WaitingRoomAction; the host-alone screen and the
 * participants list offer it while it is allowed.
 */
class InviteAction(
    name: String,
    @DrawableRes getIconDrawableResId: Int,
    allowAction: () -> Boolean,
    action: suspend (Activity) -> RTCPMeetingsUiResult<Unit>,
) : MeetingAction(
    name = name,
    getIconDrawableResId = getIconDrawableResId,
    allowAction = allowAction,
    action = action,
)
