/*
 * Suspends while detecting taps and calls the given action once for each tap.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectTapsToShowControls(showControlsAction : () -> Unit){
    detectTapGestures(
        onTap = {
            showControlsAction()
        }
    )
}
