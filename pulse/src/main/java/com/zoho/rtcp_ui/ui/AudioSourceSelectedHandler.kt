/*
 * Turns the audio-source picker callback into coroutine work: each selected AudioSource launches a
 * job in the given scope that hides the audio bottom sheet first, then updates the view model's
 * current source.
 */
package com.zoho.rtcp_ui.ui

import com.zoho.rtcp_ui.ui.viewmodel.ConsentScreenViewModel
import com.zoho.rtcplatform.audiomanager.AudioSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AudioSourceSelectedHandler(
    private val scope: CoroutineScope,
    private val consentScreenViewModel: ConsentScreenViewModel
) : (AudioSource) -> Unit {
    override fun invoke(audioSource: AudioSource) {
        scope.launch {
            hideAndUpdateAudioSource(
                consentScreenViewModel = consentScreenViewModel,
                audioSource = audioSource
            )
        }
    }
}
