/*
 * Handles the top bar back action. In landscape it switches the activity to portrait, and
 * otherwise it finishes the activity.
 */
package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration

import androidx.compose.runtime.MutableState

internal class TopBarBackAction(
    private val orientation: MutableState<Int>,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        when {
            // Orientation is read from the shared state, not from the activity's current
            // configuration.
            orientation.value == Configuration.ORIENTATION_LANDSCAPE -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            else -> {
                activity.finish()
            }
        }
    }
}
