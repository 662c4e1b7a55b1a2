/*
 * Suspends while detecting taps in this pointer input scope and runs the show-controls action on
 * each tap, wherever it lands.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectSubStageTaps(
    showControlsAction: () -> Unit
) {
    detectTapGestures(
        onTap = ShowControlsOnTapSubStage(showControlsAction)
    )
}
