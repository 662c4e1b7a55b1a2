/*
 * Renders the end-call button label inside a row, always in the error color and the large label
 * style.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.ui.theme.labelLarge
import com.zoho.rtcp_ui.ui.theme.lightError
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations

@Composable
internal fun RowScope.AskConfirmationBeforeLeaveLabel(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    assignAndLeave: Boolean
) = Text(
    text = if (currentConfigurations()?.isEndActionAllowed() == true && !assignAndLeave) stringResource(
        id = R.string.meeting_dialog_end
    ) else stringResource(id = R.string.meeting_dialog_leave),
    color = lightError,
    style = labelLarge
)
