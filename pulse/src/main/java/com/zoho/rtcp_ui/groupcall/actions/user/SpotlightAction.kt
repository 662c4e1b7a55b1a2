/*
 * Per-member action with mandatory primary and alternate variants; the constructor adds no logic
 * and only passes each value through to RTCPMemberAction.
 */
package com.zoho.rtcp_ui.groupcall.actions.user

import androidx.annotation.DrawableRes
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult

/**
 * Because the alternate values are required, alternateName and getAlternateIconDrawableResId are
 * never null on this subclass, even though the base declares them nullable.
 */
class SpotlightAction(
    name: String,
    @DrawableRes getIconDrawableResId: Int,
    allowAction: (RTCPMeetingsMember) -> Boolean,
    action: suspend (RTCPMeetingsMember) -> RTCPMeetingsUiResult<Unit>,

    alternateName: String,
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
    alternateAction = alternateAction,
)
