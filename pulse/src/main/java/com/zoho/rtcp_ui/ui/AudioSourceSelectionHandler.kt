/*
 * Handles an audio source pick by launching a coroutine that hides the selection bottom sheet,
 * then passes the chosen source to the update callback.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ModalBottomSheetState
import com.zoho.rtcplatform.audiomanager.AudioSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AudioSourceSelectionHandler(
    private val scope: CoroutineScope,
    private val selectAudioSheetState: ModalBottomSheetState,
    private val updateCurrentAudioState: (AudioSource) -> Unit
) : (AudioSource) -> Unit {
    override fun invoke(audioSource: AudioSource) {
        scope.launch {
            // hide() suspends until the sheet closes, so the update runs afterward; if the
            // coroutine is cancelled during the animation, the update is skipped.
            selectAudioSheetState.hide()
            updateCurrentAudioState(audioSource)
        }
    }
}
