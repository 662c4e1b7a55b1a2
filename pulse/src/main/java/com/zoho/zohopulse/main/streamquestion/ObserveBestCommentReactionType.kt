/*
 * Suspends while collecting best-comment reaction types, copying each value into the best
 * comment's like and reaction types and into the detail binding.
 */
package com.zoho.zohopulse.main.streamquestion

import com.zoho.zohopulse.commonUtils.LoggerUtil

suspend fun observeBestCommentReactionType(
	model: StreamQuestionViewModel,
	activity: StreamQuestionActivity
) = model.bestCommentReactionType.collect {
	LoggerUtil.largeLogger(activity.TAG, "reactionType=$it---")
	model.streamModel.value?.bestComment?.setLikeType(it)
	model.streamModel.value?.bestComment?.setReactionType(it)
	activity.streamQuestionDetailLayoutBinding?.setBestCommentLikeType(it)

}
