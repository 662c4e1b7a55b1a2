/*
 * Copies each emitted reaction type into the stream model, when one is loaded, and into the
 * layout's like type.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

internal suspend fun collectReactionType(model: StreamQuestionViewModel, activity: TownhallQuestionActivity) {
    model.reactionType.collect { reactionType ->
        model.streamModel.value?.reactionType = reactionType
        activity.townhallQuestionDetailLayoutBinding.likeType = reactionType
    }
}
