package com.zoho.zohopulse.main.streamquestion

import com.zoho.zohopulse.main.model.ConnectSingleStreamModel

suspend fun observeLikeCount(model: StreamQuestionViewModel, activity: StreamQuestionActivity): Unit =
	model.likeCount.collect {
		(model.streamModel.value as ConnectSingleStreamModel?)?.setLikeCount(it ?: 0)
		activity.streamQuestionDetailLayoutBinding.setLikeCount(it)
	}
