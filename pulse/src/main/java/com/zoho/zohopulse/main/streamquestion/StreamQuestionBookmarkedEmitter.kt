/*
 * Keeps the cached stream model's bookmark flag and the layout binding in step with each
 * isBookmarked value.
 */
package com.zoho.zohopulse.main.streamquestion

import kotlinx.coroutines.flow.FlowCollector

class StreamQuestionBookmarkedEmitter(
    private val viewModel: StreamQuestionViewModel,
    private val activity: StreamQuestionActivity,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val streamModel = viewModel.streamModel.value
        // No-op while the stream model is null, but the binding is still set.
        streamModel?.bookmarked = value
        activity.streamQuestionDetailLayoutBinding.isBookmarked = value
    }
}
