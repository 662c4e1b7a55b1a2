package com.zoho.zohopulse.fragment

import com.zoho.zohopulse.volley.AppController
import kotlinx.coroutines.flow.FlowCollector

/**
 * Toggles threaded reply view mode.
 *
 * Updates the global `AppController.isCommentDetailThreadView` flag (only for
 * non-private comments), and mirrors the value into the data-bound layout state.
 */
internal class ThreadViewCollector(
    private val fragment: CommentFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Private comments never write the shared flag, while the binding below is updated in
        // every case.
        if (!fragment.isPrivateComment()) {
            AppController.isCommentDetailThreadView = value
        }
        fragment.fragmentBinding.setIsThread(value)
    }
}
