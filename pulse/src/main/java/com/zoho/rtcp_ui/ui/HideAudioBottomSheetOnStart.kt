/*
 * Hides the view model's audio bottom sheet, suspending until done; same effect as
 * hideAudioBottomSheet.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ExperimentalMaterialApi

import com.zoho.rtcp_ui.ui.viewmodel.ConsentScreenViewModel

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun hideAudioBottomSheetOnStart(consentScreenViewModel: ConsentScreenViewModel) {
    consentScreenViewModel.audioBottomSheetState.hide()
}
