/*
 * Handles taps in a pointer-input block by calling the given action on every tap, ignoring
 * position.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectShowControlsTap(showControlsAction: () -> Unit) =
    detectTapGestures(onTap = {
        showControlsAction()
    })
