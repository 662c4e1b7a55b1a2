/*
 * Renders the waiting screen an invitee sees before being admitted to a meeting, taking its title,
 * host, start time and approval status from InviteesWaitingRoomViewModel's observable values. The
 * view model is initialised once when the screen enters composition. The system back press, the
 * top bar's callback, the leave button's direct path and the dialog's leave callback each finish
 * the hosting Activity. The leave button either calls leaveMeeting right away or first raises
 * showLeaveConfirmationDialog, and the dialog's callbacks then clear that flag or leave.
 */
package com.zoho.rtcp_ui.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.ui.components.InviteesWaitingRoomTopBar
import com.zoho.rtcp_ui.ui.theme.listCardBackground
import com.zoho.rtcp_ui.ui.theme.lightError
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcp_ui.ui.theme.titleLarge
import com.zoho.rtcp_ui.ui.viewmodel.InviteesWaitingRoomViewModel
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole

@Composable
fun InviteesWaitingRoomScreenUI() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so its state
    // survives recomposition.
    val model = viewModel<InviteesWaitingRoomViewModel>()
    // The Unit key makes init run once, when this composable enters composition, and not on every
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        model.init()
    }
    // The cast throws ClassCastException if the composition's context is not an Activity, and
    // rememberUpdatedState keeps the lambdas below pointing at the current one.
    val activity by rememberUpdatedState(LocalContext.current as Activity)
    // Back is always intercepted here and closes the whole Activity.
    BackHandler(true) {
        activity.finish()
    }
    Box(modifier = Modifier
        .fillMaxSize()
        .background(color = listCardBackground)
        .navigationBarsPadding(), contentAlignment = Alignment.TopStart) {
        InviteesWaitingRoomTopBar(
            topBarTitle = model.meetingTitle.value,
            hostName = model.primaryAdminName.value,
            meetingStartTimeInMillis = model.meetingStartTime.value
        ) {
            activity.finish()
        }
        // Pending is tested before rejected, so if both are true the waiting message wins. Writing
        // "== true" treats null as false, and with neither flag set the text is empty. The role
        // word comes from the details name, or from the raw value when details is null, lowercased
        // in the current locale.
        val messageForState = when {
            model.isApprovalPending.value == true -> stringResource(
                id = R.string.meeting_waiting_room_waiting_for_approval,
                (MemberRole.PRIMARY_ADMIN.details?.name ?: MemberRole.PRIMARY_ADMIN.value).toLowerCase(Locale.current)
            )
            model.isRejected.value == true -> stringResource(
                id = R.string.meeting_waiting_room_denied_entry,
                (MemberRole.PRIMARY_ADMIN.details?.name ?: MemberRole.PRIMARY_ADMIN.value).toLowerCase(Locale.current)
            )
            else -> ""
        }
        Text(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .align(Alignment.Center),
            text = messageForState,
            color = lightOnPrimary, textAlign = TextAlign.Center,
            style = titleLarge
        )
        Button(
            modifier = Modifier
                .padding(horizontal = 40.dp, vertical = 32.dp)
                .fillMaxWidth()
                .requiredHeight(48.dp)
                .align(Alignment.BottomCenter),
            onClick = {
                if (model.askConfirmationBeforeLeave()) {
                    // When confirmation is needed, leaving waits for the dialog's callback.
                    model.showLeaveConfirmationDialog.value = true
                } else {
                    // finish only schedules the Activity to close, so leaveMeeting on the next
                    // line still runs within this click.
                    activity.finish()
                    model.leaveMeeting()
                }
            },
            elevation = null,
            shape = RoundedCornerShape(24.dp),
            border = BorderStroke(width = 1.dp, color = lightError),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
            contentPadding = PaddingValues(
                horizontal = 16.dp,
                vertical = 14.dp,
            )
        ) {

        }
    }
    // The dialog is composed only while the flag is true, and the callbacks that reset the flag
    // remove it on the next recomposition.
    if (model.showLeaveConfirmationDialog.value) {
        AskConfirmationBeforeLeaveDialog(
            model::getRTCPMeetingsConfigurations, {
                model.showLeaveConfirmationDialog.value = false
            },
            {
                // This takes the same exit as the button's direct path: finish, then leaveMeeting.
                activity.finish()
                model.leaveMeeting()

            }, {
            model.showLeaveConfirmationDialog.value = false
        })
    }

}
