/*
 * Writes each emitted reaction list to the stream model, then to the binding's like reactions
 * list.
 */
package com.zoho.zohopulse.main.streamquestion

suspend fun observeReactionList(
	model: StreamQuestionViewModel,
	activity: StreamQuestionActivity
) = model.reactionList.collect {
	model.streamModel.value?.setReactions(it)
	activity.streamQuestionDetailLayoutBinding.setLikeReactionsList(it)
}
