/*
 * Waits for the suspending hide of the audio bottom sheet to return, then stores the chosen
 * source. If the coroutine is cancelled during the hide, the source stays unchanged.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ExperimentalMaterialApi

import com.zoho.rtcp_ui.ui.viewmodel.ConsentScreenViewModel
import com.zoho.rtcplatform.audiomanager.AudioSource

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun hideAndUpdateAudioSource(
    consentScreenViewModel: ConsentScreenViewModel,
    audioSource: AudioSource
) {
    consentScreenViewModel.audioBottomSheetState.hide()
    consentScreenViewModel.updateCurrentAudioSource(audioSource)
}
