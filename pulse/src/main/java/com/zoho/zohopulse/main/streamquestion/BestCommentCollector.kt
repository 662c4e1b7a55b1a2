/*
 * Handles each best-comment emission. It stores the comment on the current stream model, hands it
 * to the view model, rebinds its attachments and then sets the layout binding's best comment.
 */
package com.zoho.zohopulse.main.streamquestion

import com.zoho.zohopulse.commonUtils.LoggerUtil
import com.zoho.zohopulse.main.model.CommentsModel
import kotlinx.coroutines.flow.FlowCollector

internal class BestCommentCollector(
    private val viewModel: StreamQuestionViewModel, private val activity: StreamQuestionActivity
) : FlowCollector<CommentsModel?> {
    override suspend fun emit(value: CommentsModel?) {
        viewModel.streamModel.value?.bestComment = value
        LoggerUtil.largeLogger(activity.TAG, "bestComment_collect=${value}---")
        viewModel.updateBestCommentValues(value)
        val binding = activity.streamQuestionDetailLayoutBinding
        activity.bindFileAttachments(
            binding.bestAnsView.bestAnsFileAttachmentView, value?.attachments, true
        )
        // A null value yields null here rather than false, so it takes the else branch. A comment
        // with canMakeAsBestComment true is also bound as null.
        if (value?.canMakeAsBestComment == false) {
            binding.setBestComment(value)
        } else {
            binding.setBestComment(null)
        }
    }
}
