package com.zoho.zohopulse.main.streamquestion

import com.zoho.zohopulse.main.model.ConnectSingleStreamModel

suspend fun observeReactionList(
	model: StreamQuestionViewModel,
	activity: StreamQuestionActivity
) = model.reactionList.collect {
	(model.streamModel.value as ConnectSingleStreamModel?)?.setReactions(it)
	activity.streamQuestionDetailLayoutBinding.setLikeReactionsList(it)
}
