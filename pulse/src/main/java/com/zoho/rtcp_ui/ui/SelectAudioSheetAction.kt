/*
 * Acts as a plain callback that opens the audio selection sheet by launching a coroutine in the
 * given scope, so callers need not suspend.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
internal class SelectAudioSheetAction(private val scope : CoroutineScope, private val selectAudioSheetState: ModalBottomSheetState):() -> Unit{
    override fun invoke() {
        scope.launch { selectAudioSheetState.show() }
    }

}
