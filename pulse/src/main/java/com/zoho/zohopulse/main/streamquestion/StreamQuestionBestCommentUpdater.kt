package com.zoho.zohopulse.main.streamquestion

import com.zoho.zohopulse.main.model.CommentsModel
import kotlinx.coroutines.flow.FlowCollector

/** Marks the best answer in the answers list whenever the post's best answer changes. */
class StreamQuestionBestCommentUpdater(
    private val viewModel: StreamQuestionViewModel,
    private val activity: StreamQuestionActivity,
) : FlowCollector<CommentsModel?> {
    override suspend fun emit(value: CommentsModel?) {
        activity.commentFragment?.updateBestCommentFromDetail(value)
        viewModel.streamModel.value?.bestComment = value
    }
}
