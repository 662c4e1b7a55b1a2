package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState

/**
 * Relies on permissions[0] being the audio entry; an empty list throws.
 */
@OptIn(ExperimentalPermissionsApi::class)
internal class MicPermissionAction(
    private val multiplePermissionsState: MultiplePermissionsState,
    private val activity: State<Activity>,
    private val showRationale: MutableState<PermissionsRationale>,
    private val updateMicAction: () -> Unit
) : () -> Unit {
    /**
     * Below API M the version check fails, so the rationale is shown instead of a new request. A
     * request goes out only when no rationale is due.
     */
    override fun invoke() {
        // Record Audio permission is not allowed
        if (multiplePermissionsState.revokedPermissions.contains(multiplePermissionsState.permissions[0])) {
            // Record Audio permission is denied and should not be requested
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !activity.value.shouldShowRequestPermissionRationale(
                    multiplePermissionsState.permissions[0].permission
                )
            ) {
                // call the request single permission
                requestForSinglePermission(multiplePermissionsState.permissions[0])
            }
            // Record Audio permission is denied
            else {
                // call a composable method to display permission rationale
                showRationale.value = PermissionsRationale.MIC
            }
        }
        // Record Audio permission is allowed
        // enable/disable the Audio button configuration
        else {
            // The mic toggle runs only while this permission is granted.
            updateMicAction.invoke()
        }
    }
}
