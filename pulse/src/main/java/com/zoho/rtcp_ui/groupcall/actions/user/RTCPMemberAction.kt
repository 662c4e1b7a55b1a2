/*
 * Describes a command aimed at one participant: its gates and actions all take the
 * RTCPMeetingsMember, so availability and effect can differ per member.
 */
package com.zoho.rtcp_ui.groupcall.actions.user

import androidx.annotation.DrawableRes
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult

/**
 * The alternate defaults mirror MeetingAction: a null label and icon, a gate that rejects every
 * member, and an action that returns success.
 */
open class RTCPMemberAction(
    val name: String,
    @DrawableRes val getIconDrawableResId: Int,
    val allowAction: (RTCPMeetingsMember) -> Boolean,
    val action: suspend (RTCPMeetingsMember) -> RTCPMeetingsUiResult<Unit>,

    val alternateName: String? = null,
    @DrawableRes val getAlternateIconDrawableResId: Int? = null,
    val allowAlternateAction: (RTCPMeetingsMember) -> Boolean = { false },
    val alternateAction: suspend (RTCPMeetingsMember) -> RTCPMeetingsUiResult<Unit> = {RTCPMeetingsUiResult.success()},
)
