/*
 * Collects a question's lock flag, storing it on the stream model and using its negation to enable
 * commenting and answering.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class TownhallQuestionLockCollector(
    private val model: StreamQuestionViewModel,
    private val activity: TownhallQuestionActivity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.streamModel.value?.locked = value
        // True locks the question and so disables both comment and answer.
        activity.townhallQuestionDetailLayoutBinding.canComment = !value
        activity.townhallQuestionDetailLayoutBinding.canAnswer = !value
    }
}
