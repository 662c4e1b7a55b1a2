/*
 * Suspends while collecting reaction types, handing each value to a ReactionTypeCollector.
 */
package com.zoho.zohopulse.main.streamquestion

suspend fun observeReactionType(
	model: StreamQuestionViewModel,
	activity: StreamQuestionActivity
): Unit = model.reactionType.collect(ReactionTypeCollector(model, activity))
