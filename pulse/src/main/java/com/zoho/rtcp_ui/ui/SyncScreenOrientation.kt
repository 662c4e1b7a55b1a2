/*
 * Stores the given orientation in the shared state, makes the system bars visible, and logs the
 * state object under the RTCP tag.
 */
package com.zoho.rtcp_ui.ui

import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.accompanist.systemuicontroller.SystemUiController

internal suspend fun syncScreenOrientation(orientation: Int, screenOrientation: MutableState<Int>, systemUiController: SystemUiController){
    screenOrientation.value = orientation
    systemUiController.isSystemBarsVisible = true
    Log.d("RTCP", "LaunchedEffect screenOrientation ${screenOrientation} ")
}
