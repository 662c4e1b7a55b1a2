/*
 * Hides the more-options sheet when the view model has switched the more button off but the sheet
 * still shows, suspending until it closes.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.material.ExperimentalMaterialApi
import com.zoho.rtcp_ui.ui.viewmodel.ActiveSpeakerViewModel

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun hideShowMoreOptionSheet(activeSpeakersViewModel: ActiveSpeakerViewModel){
    if (!activeSpeakersViewModel.showMoreButton.value && activeSpeakersViewModel.showMoreOptionSheetState.isVisible) {
        activeSpeakersViewModel.showMoreOptionSheetState.hide()
    }
}
