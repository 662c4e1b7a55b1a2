/*
 * Suspends to collect the view model's formatted time flow, passing each value to a
 * FormatedTimeCollector.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

internal suspend fun collectFormatedTime(
    model: StreamQuestionViewModel,
    activity: TownhallQuestionActivity
) {
    model.formatedTime.collect(FormatedTimeCollector(model, activity))
}
