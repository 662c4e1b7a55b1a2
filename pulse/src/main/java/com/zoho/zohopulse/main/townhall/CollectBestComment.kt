/*
 * Collects the view model's best-comment flow, ignoring every emitted value.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

internal suspend fun collectBestComment(model: StreamQuestionViewModel) {
    model.bestComment.collect { }
}
