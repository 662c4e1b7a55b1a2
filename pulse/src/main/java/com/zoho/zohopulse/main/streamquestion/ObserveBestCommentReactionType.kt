package com.zoho.zohopulse.main.streamquestion

import com.zoho.zohopulse.commonUtils.LoggerUtil
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel

suspend fun observeBestCommentReactionType(
	model: StreamQuestionViewModel,
	activity: StreamQuestionActivity
) = model.bestCommentReactionType.collect {
	// Logs every emitted reaction type before anything is applied.
	LoggerUtil.largeLogger(activity.TAG, "reactionType=$it---")
	(model.streamModel.value as ConnectSingleStreamModel?)?.bestComment?.setLikeType(it)
	(model.streamModel.value as ConnectSingleStreamModel?)?.bestComment?.setReactionType(it)
	// The binding is null-checked here, so a missing binding skips only the view update.
	activity.streamQuestionDetailLayoutBinding?.setBestCommentLikeType(it)

}
