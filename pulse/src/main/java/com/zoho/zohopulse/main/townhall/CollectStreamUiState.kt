/*
 * Sets the detail layout's loading flag from the screen state flow.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel
import com.zoho.zohopulse.viewmodel.StreamScreenUIState

internal suspend fun collectStreamUiState(model: StreamQuestionViewModel, activity: TownhallQuestionActivity) {
    model.streamUIState.collect { streamScreenUIState ->
        activity.townhallQuestionDetailLayoutBinding.isLoading = streamScreenUIState is StreamScreenUIState.Loading
    }
}
