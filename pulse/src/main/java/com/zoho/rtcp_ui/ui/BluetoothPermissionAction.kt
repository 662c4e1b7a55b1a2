/*
 * Resolves the Bluetooth-connect permission as a plain () -> Unit callback. It either launches the
 * request through the given permission state or opens this app's system settings page, then always
 * runs the dismiss callback.
 */
@file:OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)

package com.zoho.rtcp_ui.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.google.accompanist.permissions.PermissionState

private class BluetoothPermissionAction(private val bluetoothPermissionState: PermissionState?, private val activity: Activity, private val dismissAction: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Ask directly unless a rationale is due; otherwise send the user to the app settings
        if (bluetoothPermissionState != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !activity.shouldShowRequestPermissionRationale(
                Manifest.permission.BLUETOOTH_CONNECT
            ))
        ) {
            // A null state skips this branch and goes to settings. Before Android M the rationale
            // check is short-circuited and never called.
            bluetoothPermissionState.launchPermissionRequest()
        } else {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            ActivityCompat.startActivityForResult(activity, intent, 12345, null)
        }
        // This sits outside the if, so dismissal follows either path.
        dismissAction.invoke()
    }
}
