/*
 * Applies each emitted reaction type to the stream model, to the binding's view model and, for a
 * posted answer, to its best comment, and restores a like count of one when a reaction arrives
 * with none cached before.
 */
package com.zoho.zohopulse.main.streamquestion

import androidx.lifecycle.viewModelScope
import com.zoho.zohopulse.commonUtils.LoggerUtil

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ReactionTypeCollector(
	private val model: StreamQuestionViewModel,
	private val activity: StreamQuestionActivity
) : FlowCollector<String> {
	override suspend fun emit(reactionType: String) {
		LoggerUtil.largeLogger(activity.TAG, "reactionType=$reactionType---${model.likeCount.replayCache.lastOrNull()}")
		model.streamModel.value?.setLiketype(reactionType)
		model.streamModel.value?.setReactionType(reactionType)
		// Passes only if the latest cached like count is 1, the activity marks the post liked, the
		// latest cached reaction type is null or empty, and the new one is non-empty.
		if (model.likeCount.replayCache.lastOrNull() == 1 && activity.streamViewUtilsModel.isLiked && model.reactionType.replayCache.lastOrNull().isNullOrEmpty() && !reactionType.isNullOrEmpty()) {
			model.streamModel.value?.setLiked(true)
			// Launched in the view model's scope, so emit returns without waiting for the like
			// count update.
			model.viewModelScope.launch {
				model.setLikeCount(1)
			}
		}
		activity.streamQuestionDetailLayoutBinding.viewModel?.setLiketype(reactionType)
		if (activity.streamQuestionDetailLayoutBinding.viewModel?.streamModel?.value?.getIsAnswerPosted() == true
			&& activity.streamQuestionDetailLayoutBinding.viewModel?.streamModel?.value?.getBestComment() != null
		) {
			activity.streamQuestionDetailLayoutBinding.viewModel?.streamModel?.value?.getBestComment()
				?.setReactionType(reactionType)
			activity.streamQuestionDetailLayoutBinding.viewModel?.streamModel?.value?.getBestComment()
				?.setLikeType(reactionType)
		}
	}
}
