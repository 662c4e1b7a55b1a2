/*
 * Suspends while the view model's audio bottom sheet animates to hidden, so it needs a coroutine.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ExperimentalMaterialApi

import com.zoho.rtcp_ui.ui.viewmodel.ConsentScreenViewModel

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun hideAudioBottomSheet(consentScreenViewModel: ConsentScreenViewModel) {
    consentScreenViewModel.audioBottomSheetState.hide()
}
