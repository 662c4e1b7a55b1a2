package com.zoho.rtcp_ui.groupcall.actions.meeting

import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult

/**
 * Only subclasses can construct this. As built here, allowAction always returns false and action
 * always returns success.
 */
class InviteAction protected constructor() : MeetingAction(
    name = "",
    getIconDrawableResId = 0,
    allowAction = { false },
    action = { RTCPMeetingsUiResult.success() },
)
