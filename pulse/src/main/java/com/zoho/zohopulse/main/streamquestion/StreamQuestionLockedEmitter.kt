/*
 * Applies each lock state to the cached stream model and, inverted, to the binding's
 * comments-enabled flag.
 */
package com.zoho.zohopulse.main.streamquestion

import kotlinx.coroutines.flow.FlowCollector

class StreamQuestionLockedEmitter(
    private val viewModel: StreamQuestionViewModel,
    private val activity: StreamQuestionActivity,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val streamModel = viewModel.streamModel.value
        // Skipped while the stream model is null; the binding is still updated.
        streamModel?.locked = value
        // A locked stream takes no new comments
        activity.streamQuestionDetailLayoutBinding.isCommentsEnabled = !value
    }
}
