/*
 * Writes each emitted like count to the stream model, storing null as 0, and passes it unchanged
 * to the binding.
 */
package com.zoho.zohopulse.main.streamquestion

suspend fun observeLikeCount(model: StreamQuestionViewModel, activity: StreamQuestionActivity): Unit =
	model.likeCount.collect {
		model.streamModel.value?.setLikeCount(it ?: 0)
		activity.streamQuestionDetailLayoutBinding.setLikeCount(it)
	}
