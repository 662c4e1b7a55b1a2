/*
 * Works the same as detectShowControlsTap: each tap in the pointer-input block calls the action,
 * position ignored.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectShowControlsTapAlt(showControlsAction: () -> Unit) =
    detectTapGestures(onTap = {
        showControlsAction()
    })
