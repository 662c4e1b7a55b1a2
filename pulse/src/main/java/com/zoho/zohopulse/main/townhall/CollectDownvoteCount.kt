/*
 * Suspends to collect the view model's downvote count flow, passing each value to a
 * DownvoteCountCollector.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

internal suspend fun collectDownvoteCount(
    model: StreamQuestionViewModel,
    activity: TownhallQuestionActivity
) {
    model.downvoteCount.collect(DownvoteCountCollector(model, activity))
}
