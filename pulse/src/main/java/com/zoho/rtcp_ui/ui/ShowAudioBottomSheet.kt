package com.zoho.rtcp_ui.ui

import androidx.compose.material.ExperimentalMaterialApi

import com.zoho.rtcp_ui.ui.viewmodel.ConsentScreenViewModel

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun showAudioBottomSheet(consentScreenViewModel: ConsentScreenViewModel) {
    // Suspends while the sheet animates open, so call it from a coroutine.
    consentScreenViewModel.audioBottomSheetState.show()
}
