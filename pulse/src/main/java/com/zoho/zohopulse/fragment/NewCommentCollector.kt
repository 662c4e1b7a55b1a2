package com.zoho.zohopulse.fragment

import kotlinx.coroutines.flow.FlowCollector

/**
 * Calls [CommentFragment.addNewComment] with no comment and the fragment's stream id
 * for each emission.
 */
internal class NewCommentCollector(
    private val fragment: CommentFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The fragment's streamId is read at each emission, not when the collector is built.
        fragment.addNewComment(null, fragment.streamId)
    }
}
