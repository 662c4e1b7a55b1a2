/*
 * Copies each best-comment like count into the cached stream model and the layout binding.
 */
package com.zoho.zohopulse.main.streamquestion

import kotlinx.coroutines.flow.FlowCollector

class StreamQuestionBestCommentLikeCountEmitter(
    private val viewModel: StreamQuestionViewModel,
    private val activity: StreamQuestionActivity,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        val streamModel = viewModel.streamModel.value
        // With no stream model or no best comment this write is skipped, but the binding below
        // still updates.
        streamModel?.bestComment?.likeCount = value
        activity.streamQuestionDetailLayoutBinding.bestCommentLikeCount = value
    }
}
