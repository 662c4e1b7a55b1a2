/*
 * Copies each emitted upvote count into the current stream model, if one is loaded, and into the
 * question detail binding.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class UpvoteCountCollector(
    private val model: StreamQuestionViewModel,
    private val activity: TownhallQuestionActivity
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        model.streamModel.value?.upvoteCount = value
        // A null count stays null on the model but shows as 0.
        activity.townhallQuestionDetailLayoutBinding.upvoteCount = value ?: 0
    }
}
