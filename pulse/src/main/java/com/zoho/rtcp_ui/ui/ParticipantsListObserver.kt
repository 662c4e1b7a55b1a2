/*
 * Pauses or resumes video in the participants list view model as the host lifecycle starts and
 * stops, but only while the second requested permission is not revoked. Starting always resumes;
 * stopping pauses only when the participant list screen is the current destination, so stopping on
 * another screen leaves the flag as it was.
 */
@file:OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)

package com.zoho.rtcp_ui.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.permissions.MultiplePermissionsState
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.viewmodel.ParticipantsListUIViewModel

internal class ParticipantsListObserver(
    private val multiplePermissionsState: MultiplePermissionsState,
    private val participantsListUIViewModel: ParticipantsListUIViewModel
) :
    LifecycleEventObserver {

    /**
     * permissions must hold at least two entries, or indexing [1] throws on every lifecycle event.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Video pause handling only applies while the second requested permission is granted
        if (!multiplePermissionsState.revokedPermissions
                .contains(multiplePermissionsState.permissions[1])
        ) {
            if (event == Lifecycle.Event.ON_START) {
                // Resuming does not check the current route, unlike the pause branch below.
                participantsListUIViewModel.updateVideoPauseStatus(false)
            } else if (event == Lifecycle.Event.ON_STOP
                && participantsListUIViewModel.getNavControllerUseCase.invoke()
                    ?.currentDestination?.route == GroupCallScreens.ParticipantListScreen.route
            ) {
                // A null nav controller or destination gives a null route, which fails the
                // comparison, so no pause is set.
                participantsListUIViewModel.updateVideoPauseStatus(true)
            }
        }
    }
}
