/*
 * Per-member action that forwards only the primary label, icon, gate and suspend action to
 * RTCPMemberAction.
 */
package com.zoho.rtcp_ui.groupcall.actions.user

import androidx.annotation.DrawableRes
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult

/**
 * Its alternate stays at the base defaults, so allowAlternateAction returns false for every
 * member.
 */
class AssignPrimaryAdminAction(
    name: String,
    @DrawableRes getIconDrawableResId: Int,
    allowAction: (RTCPMeetingsMember) -> Boolean,
    action: suspend (RTCPMeetingsMember) -> RTCPMeetingsUiResult<Unit>,
) : RTCPMemberAction(
    name = name,
    getIconDrawableResId = getIconDrawableResId,
    allowAction = allowAction,
    action = action
)
