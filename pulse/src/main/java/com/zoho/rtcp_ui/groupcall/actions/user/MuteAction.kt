/*
 * Gives each member a primary and an alternate operation, each with its own label, icon, gate and
 * suspend action, all passed unchanged to RTCPMemberAction.
 */
package com.zoho.rtcp_ui.groupcall.actions.user

import androidx.annotation.DrawableRes
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult

/**
 * Every alternate parameter is required, so the base defaults (null label, a gate that is always
 * false, a no-op success) never apply; each gate is checked against the member it is given.
 */
class MuteAction(
    name: String,
    @DrawableRes getIconDrawableResId: Int,
    allowAction: (RTCPMeetingsMember) -> Boolean,
    action: suspend (RTCPMeetingsMember) -> RTCPMeetingsUiResult<Unit>,

    alternateName: String ,
    @DrawableRes getAlternateIconDrawableResId: Int ,
    allowAlternateAction: (RTCPMeetingsMember) -> Boolean ,
    alternateAction: suspend (RTCPMeetingsMember) -> RTCPMeetingsUiResult<Unit>,
) : RTCPMemberAction(
    name = name,
    getIconDrawableResId = getIconDrawableResId,
    allowAction = allowAction,
    action = action,
    alternateName = alternateName,
    getAlternateIconDrawableResId = getAlternateIconDrawableResId,
    allowAlternateAction = allowAlternateAction,
    alternateAction = alternateAction
)
