/*
 * Writes each emitted formatted time to the stream model, then to the detail layout binding.
 */
package com.zoho.zohopulse.main.streamquestion

suspend fun observeFormatedTime(model: StreamQuestionViewModel, activity: StreamQuestionActivity) =
	model.formatedTime.collect {
		model.streamModel.value?.setFormatedTime(it)
		activity.streamQuestionDetailLayoutBinding.setFormatedTime(it)
	}
