/*
 * Mirrors each bookmark flag from the view model into the stream model, when one is loaded, and
 * into the detail layout binding.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

internal suspend fun collectBookmarked(model: StreamQuestionViewModel, activity: TownhallQuestionActivity) {
    model.isBookmarked.collect { isBookMarked ->
        model.streamModel.value?.bookmarked = isBookMarked
        activity.townhallQuestionDetailLayoutBinding.isBookmarked = isBookMarked
    }
}
