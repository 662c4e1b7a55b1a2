package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState

/**
 * Relies on permissions[1] being the camera entry; a list with fewer than two entries throws.
 */
@OptIn(ExperimentalPermissionsApi::class)
internal class CameraPermissionAction(
    private val multiplePermissionsState: MultiplePermissionsState,
    private val activity: State<Activity>,
    private val showRationale: MutableState<PermissionsRationale>,
    private val updateCameraAction: () -> Unit
) : () -> Unit {
    /**
     * Below API M the version check fails, so the rationale is shown instead of a new request. A
     * request goes out only when no rationale is due.
     */
    override fun invoke() {
        // Camera permission is not allowed
        if (multiplePermissionsState.revokedPermissions.contains(multiplePermissionsState.permissions[1])) {
            // Camera permission is denied and should not be requested
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !activity.value.shouldShowRequestPermissionRationale(
                    multiplePermissionsState.permissions[1].permission
                )
            ) {
                // call the request single permission
                requestForSinglePermission(multiplePermissionsState.permissions[1])
            }
            // Camera permission is denied
            else {
                // call a composable method to display permission rationale
                showRationale.value = PermissionsRationale.CAM
            }
        }
        // Camera permission is allowed
        // enable/disable the Camera button configuration
        else {
            // The camera toggle runs only while this permission is granted.
            updateCameraAction.invoke()
        }
    }
}
