package com.zoho.zohopulse.main.streamquestion

import kotlinx.coroutines.flow.FlowCollector

// Applies the anonymous comment flag to the current stream model.
internal class AnonymousCommentCollector(
    private val viewModel: StreamQuestionViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // With no stream model yet, the value is dropped, not kept for later.
        viewModel.streamModel.value?.canAnonymousComment = value
        viewModel.streamModel.value?.isAnonymousEnabled = value
    }
}
