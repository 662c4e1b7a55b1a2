/*
 * Routes every isStreamLocked value to the lock emitter, suspending until the flow ends or is
 * cancelled.
 */
package com.zoho.zohopulse.main.streamquestion

class StreamQuestionLockedCollector(
    private val viewModel: StreamQuestionViewModel,
    private val activity: StreamQuestionActivity,
) {
    suspend fun collect() {
        viewModel.isStreamLocked.collect(StreamQuestionLockedEmitter(viewModel, activity))
    }
}
