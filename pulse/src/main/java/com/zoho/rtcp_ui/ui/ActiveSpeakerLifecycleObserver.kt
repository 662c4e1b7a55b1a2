/*
 * Resumes or pauses active-speaker video as the host lifecycle starts and stops, but only while
 * the second entry in the permission list is not revoked. ON_START always unpauses. ON_STOP pauses
 * only when the navigation controller's current route is the connected screen. Other lifecycle
 * events are ignored.
 */
@file:OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)

package com.zoho.rtcp_ui.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.viewmodel.ActiveSpeakerViewModel

internal class ActiveSpeakerLifecycleObserver(
    private val multiplePermissionsState: MultiplePermissionsState,
    private val activeSpeakersViewModel: ActiveSpeakerViewModel
) :
    LifecycleEventObserver {
    @OptIn(ExperimentalPermissionsApi::class)
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        // Index 1 is the same entry CameraPermissionAction checks. If it is revoked, no event
        // changes the pause status. The list must hold at least two entries.
        if (!multiplePermissionsState.revokedPermissions.contains(multiplePermissionsState.permissions[1])) {
            if (event == Lifecycle.Event.ON_START) {
                activeSpeakersViewModel.updateVideoPauseStatus(pause = false)
            } else if (event == Lifecycle.Event.ON_STOP) {
                val navController = activeSpeakersViewModel.getNavControllerUseCase.invoke()
                val currentRoute = navController?.currentDestination?.route

                // A missing controller or destination gives a null route, which never matches, so
                // nothing is paused.
                if (currentRoute == GroupCallScreens.ConnectedScreens.route)
                    activeSpeakersViewModel.updateVideoPauseStatus(pause = true)
            }
        }

    }
}
