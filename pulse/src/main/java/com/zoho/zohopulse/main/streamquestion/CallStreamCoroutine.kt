package com.zoho.zohopulse.main.streamquestion

// Loads the stream through the view model.
internal class CallStreamCoroutine(private val viewModel: StreamQuestionViewModel) {
    suspend operator fun invoke() {
        // Only delegates to the view model.
        viewModel.callStream()
    }
}
