/*
 * Routes every bestCommentReactionList value to the reactions emitter; collect suspends until the
 * flow ends or is cancelled.
 */
package com.zoho.zohopulse.main.streamquestion

class StreamQuestionBestCommentReactionsCollector(
    private val viewModel: StreamQuestionViewModel,
    private val activity: StreamQuestionActivity,
) {
    suspend fun collect() {
        viewModel.bestCommentReactionList.collect(StreamQuestionBestCommentReactionsEmitter(viewModel, activity))
    }
}
