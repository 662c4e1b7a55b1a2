/*
 * Suspends to collect the view model's upvote count flow, passing each value to an
 * UpvoteCountCollector.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

internal suspend fun collectUpvoteCount(
    model: StreamQuestionViewModel,
    activity: TownhallQuestionActivity
) {
    model.upvoteCount.collect(UpvoteCountCollector(model, activity))
}
