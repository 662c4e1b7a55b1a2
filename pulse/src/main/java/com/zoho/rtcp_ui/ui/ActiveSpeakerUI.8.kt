package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.ui.theme.bodyMedium
import com.zoho.rtcp_ui.ui.theme.customButtonDisabledBackground
import com.zoho.rtcp_ui.ui.theme.darkOnSurfaceVariant
import com.zoho.rtcp_ui.ui.theme.headLineSmall
import com.zoho.rtcp_ui.ui.theme.lightOnError
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcp_ui.ui.theme.titleSmall
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import java.util.concurrent.TimeUnit

/**
 * Confirmation dialog shown before leaving or ending a meeting. The caller decides what each
 * button does, and the configuration is read through a lambda each time a slot composes.
 */
@Composable
fun AskConfirmationBeforeLeaveDialog(
    currentConfigurations: () -> RTCPMeetingsConfigurations?,
    onDismissRequest: () -> Unit,
    confirmButtonClickAction: () -> Unit,
    dismissButtonClickAction: () -> Unit,
    assignAndLeave: Boolean = false
) {
    val shape= RoundedCornerShape(24.dp)
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = confirmButtonClickAction,
                modifier = Modifier.padding(bottom = 24.dp),
                elevation = null,
                colors = ButtonDefaults.buttonColors(backgroundColor = customButtonDisabledBackground)
            ) {
                // The "end" wording is shown only when the configuration allows ending and this is
                // not an assign-and-leave. A null configuration falls back to "leave". The title
                // and body use the same rule so all three texts agree.
                Text(
                    text = currentConfigurations()?.let {  configurationsFromZR_OR_SDK ->
                        if (configurationsFromZR_OR_SDK.isEndActionAllowed() && !assignAndLeave) stringResource(R.string.meeting_end) else stringResource(R.string.meeting_leave)
                    } ?: stringResource(R.string.meeting_leave),
                    color = lightOnError,
                    style = titleSmall
                )
            }
        },
        dismissButton = {
            Button(
                onClick = dismissButtonClickAction,
                modifier = Modifier.padding(bottom = 24.dp),
                elevation = null,
                colors = ButtonDefaults.buttonColors(backgroundColor = customButtonDisabledBackground)
            ) {
                Text(text = stringResource(R.string.meeting_cancel),color = darkOnSurfaceVariant, style = titleSmall)
            }
        },
        title = {
            Text(
                text = currentConfigurations()?.let { configurationsFromZR_OR_SDK ->
                    if (configurationsFromZR_OR_SDK.isEndActionAllowed() && !assignAndLeave) stringResource(R.string.meeting_end_meeting) else stringResource(R.string.meeting_leave_meeting)
                } ?: stringResource(R.string.meeting_leave_meeting),
                color = lightOnPrimary,
                style = headLineSmall
            )
        },
        text = {
            Text(
                text = currentConfigurations()?.let {  configurationsFromZR_OR_SDK ->
                    if (configurationsFromZR_OR_SDK.isEndActionAllowed() && !assignAndLeave) stringResource(R.string.meeting_end_confirm) else stringResource(R.string.meeting_leave_confirm)
                } ?: stringResource(R.string.meeting_leave_confirm),
                color = darkOnSurfaceVariant,
                style = bodyMedium
            )
        },
        shape = shape,
        backgroundColor = customButtonDisabledBackground
    )
}

// Formats a duration in milliseconds as hours and the remaining minutes.
private fun getFormattedTime(timeInMillis: Long): String {
    // Whole hours, rounded down.
    val hour = TimeUnit.MILLISECONDS.toHours(timeInMillis)
    // toHours truncates, so subtracting the whole hours back out leaves only the minutes past the
    // hour, always within 0..59.
    val minutes =
        TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - TimeUnit.HOURS.toMinutes(hour)

    // Both units are always appended, even when their count is empty. For example, 5,400,000 ms
    // gives hour 1 and minutes 30, producing "1 hour 30 mins".
    return StringBuilder().append(if (hour == 0L) "" else "$hour")
        .append(if (hour > 1) " hours" else " hour")
        .append(" ").append(if (minutes == 0L) "" else "$minutes")
        .append(" ").append(if (minutes > 1) "mins" else "min").toString()
}
