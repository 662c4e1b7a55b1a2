/*
 * Adapts a Unit flow to the comment fragment, treating every emission purely as a trigger for a
 * translation request.
 */
package com.zoho.zohopulse.fragment

import kotlinx.coroutines.flow.FlowCollector

/**
 * Runs [CommentFragment.callForTranslation] for each emission.
 */
internal class TranslationCollector(
    private val fragment: CommentFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.callForTranslation()
    }
}
