/*
 * Passes every bestComment value to a fresh updater; collect suspends until the flow ends or its
 * coroutine is cancelled.
 */
package com.zoho.zohopulse.main.streamquestion

class StreamQuestionBestCommentCollector(
    private val viewModel: StreamQuestionViewModel,
    private val activity: StreamQuestionActivity,
) {
    suspend fun collect() {
        viewModel.bestComment.collect(StreamQuestionBestCommentUpdater(viewModel, activity))
    }
}
