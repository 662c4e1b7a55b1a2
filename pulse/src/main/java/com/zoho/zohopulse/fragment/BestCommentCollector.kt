package com.zoho.zohopulse.fragment

import com.zoho.zohopulse.main.model.CommentsModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each comment emitted by the flow to [CommentFragment.updateBestCommentFromDetail].
 */
internal class BestCommentCollector(
    private val fragment: CommentFragment
) : FlowCollector<CommentsModel> {
    override suspend fun emit(value: CommentsModel) {
        // Flow collection runs each emission to completion before the next value is received.
        fragment.updateBestCommentFromDetail(value)
    }
}
