/*
 * Starts the view model's stream by calling its callStream method.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

internal suspend fun startStream(model: StreamQuestionViewModel) {
    model.callStream()
}
