/*
 * Copies each reaction list from the flow into the stream model's best comment and the layout
 * binding.
 */
package com.zoho.zohopulse.main.streamquestion

import com.zoho.zohopulse.main.model.ReactionsItemModel

import java.util.ArrayList

import kotlinx.coroutines.flow.FlowCollector

class StreamQuestionBestCommentReactionsEmitter(
    private val viewModel: StreamQuestionViewModel,
    private val activity: StreamQuestionActivity,
) : FlowCollector<ArrayList<ReactionsItemModel>> {
    override suspend fun emit(value: ArrayList<ReactionsItemModel>) {
        val streamModel = viewModel.streamModel.value
        // Skipped when there is no stream model or best comment; the binding is still updated.
        streamModel?.bestComment?.reactions = value
        activity.streamQuestionDetailLayoutBinding.bestCommentLikeReactionsList = value
    }
}
