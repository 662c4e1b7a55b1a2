/*
 * Action that always opens this app's system details-settings page, started for a result under
 * request code 12345. It then runs the dismiss callback straight away, without waiting for that
 * result.
 */
package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat

private class OpenAppSettingsAction1(private val activity: Activity, private val dismissAction: () -> Unit) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        ActivityCompat.startActivityForResult(activity, intent, 12345, null)
        dismissAction.invoke()
    }
}
