/*
 * Copies each emitted formatted time into the current stream model, if one is loaded, and into the
 * question detail binding.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class FormatedTimeCollector(
    private val model: StreamQuestionViewModel,
    private val activity: TownhallQuestionActivity
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        model.streamModel.value?.formatedTime = value
        // Unlike the vote counts, a null time reaches the binding unchanged.
        activity.townhallQuestionDetailLayoutBinding.formatedTime = value
    }
}
