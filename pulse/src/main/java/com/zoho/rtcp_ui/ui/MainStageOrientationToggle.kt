/*
 * Flips the activity's requested orientation based on the current one. Only a current value of
 * portrait requests landscape; landscape, undefined or any other value requests portrait. The
 * shared orientation state is read but never written here.
 */
package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.compose.runtime.MutableState

private class MainStageOrientationToggle(
    private val orientation: MutableState<Int>,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        if (orientation.value == Configuration.ORIENTATION_PORTRAIT) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
