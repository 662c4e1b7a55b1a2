package com.zoho.zohopulse.fragment

import com.zoho.zohopulse.volley.AppController
import kotlinx.coroutines.flow.FlowCollector

/**
 * Toggles recent-comments view mode.
 *
 * Mirrors [ThreadViewCollector] but drives the `AppController.isCommentDetailRecentView`
 * global flag and the `isRecent` layout binding state.
 */
internal class RecentViewCollector(
    private val fragment: CommentFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Private comments never write the shared flag, while the binding below is updated in
        // every case.
        if (!fragment.isPrivateComment()) {
            AppController.isCommentDetailRecentView = value
        }
        fragment.fragmentBinding.setIsRecent(value)
    }
}
