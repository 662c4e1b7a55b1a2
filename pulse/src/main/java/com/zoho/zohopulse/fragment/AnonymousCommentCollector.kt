package com.zoho.zohopulse.fragment

import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors the anonymous-comment permission emitted by the comment VM to the local flag.
 */
internal class AnonymousCommentCollector(
    private val fragment: CommentFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Only the latest emitted value is kept, and readers see whatever arrived last.
        fragment.canAnonymousComment = value
    }
}
