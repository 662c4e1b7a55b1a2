/*
 * A no-argument function object that opens the more-options bottom sheet by launching its
 * suspending show() in the given scope.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShowMoreOptionsAction(
    private val scope: CoroutineScope,
    private val moreOptionsBottomSheetState: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        scope.launch { moreOptionsBottomSheetState.show() }
    }
}
