/*
 * Lifecycle observer that resumes the consent screen's video preview on ON_START and pauses it on
 * ON_STOP. It acts only while the second requested permission is not revoked. Pausing also
 * requires the current navigation destination to be the consent screen, while resuming does not
 * check the route.
 */
package com.zoho.rtcp_ui.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.viewmodel.ConsentScreenViewModel

@OptIn(ExperimentalPermissionsApi::class)
internal class PermissionPauseObserver(
    private val multiplePermissionsState: MultiplePermissionsState,
    private val consentScreenViewModel: ConsentScreenViewModel
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Requires at least two requested permissions, and only the one at index 1 gates either
        // update.
        if (!(multiplePermissionsState.revokedPermissions.contains(
                multiplePermissionsState.permissions[1]))) {
            if (event == Lifecycle.Event.ON_START) {
                consentScreenViewModel.updateVideoPauseStatus(false)

            } else if (event == Lifecycle.Event.ON_STOP) {
                val controller = consentScreenViewModel.getNavControllerUseCase.invoke()
                // A null controller or destination never matches the route, so no pause is set in
                // that case.
                if (controller?.currentDestination?.route == GroupCallScreens.ConsentScreen.route) {
                    consentScreenViewModel.updateVideoPauseStatus(true)
                }
            }
        }
    }
}
