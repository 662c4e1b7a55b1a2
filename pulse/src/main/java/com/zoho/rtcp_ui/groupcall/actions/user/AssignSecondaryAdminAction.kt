/*
 * Per-member action that, unlike AssignPrimaryAdminAction, must supply a full alternate set next
 * to the primary one and forwards all eight values to RTCPMemberAction.
 */
package com.zoho.rtcp_ui.groupcall.actions.user

import androidx.annotation.DrawableRes
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult

/**
 * alternateName and the alternate icon are non-null here, though the base accepts null; the two
 * gates are separate lambdas, so for one member both, one or neither may be allowed.
 */
class AssignSecondaryAdminAction(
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
