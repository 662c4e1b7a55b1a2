package com.zoho.zohopulse.main.streamquestion

import com.zoho.zohopulse.main.model.ConnectSingleStreamModel

suspend fun observeFormatedTime(model: StreamQuestionViewModel, activity: StreamQuestionActivity) =
	model.formatedTime.collect {
		(model.streamModel.value as ConnectSingleStreamModel?)?.setFormatedTime(it)
		activity.streamQuestionDetailLayoutBinding.setFormatedTime(it)
	}
