/*
 * Bundles one meeting-wide command for the UI: a label, an icon resource, a gate lambda and a
 * suspend action run against an Activity, plus an optional alternate set.
 */
package com.zoho.rtcp_ui.groupcall.actions.meeting

import android.app.Activity
import androidx.annotation.DrawableRes
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult

/**
 * The alternate fields default to a null label and icon, a gate that always returns false, and an
 * action that returns success without doing anything.
 */
open class MeetingAction(
    val name: String,
    @DrawableRes val getIconDrawableResId: Int,
    val allowAction: () -> Boolean,
    val action: suspend (Activity) -> RTCPMeetingsUiResult<Unit>,

    val alternateName: String? = null,
    @DrawableRes val getAlternateIconDrawableResId: Int? = null,
    val allowAlternateAction: () -> Boolean = { false },
    val alternateAction: suspend (Activity) -> RTCPMeetingsUiResult<Unit>  = {RTCPMeetingsUiResult.success()},

    )
