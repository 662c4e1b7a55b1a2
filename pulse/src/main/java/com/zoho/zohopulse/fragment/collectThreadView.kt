package com.zoho.zohopulse.fragment

/**
 * Collects thread-view mode changes from [com.zoho.zohopulse.main.comment.CommentVM].
 *
 * When the VM emits a new value, this function:
 * 1. Updates the shared `AppController.isCommentDetailThreadView` flag (only for
 *    non-private comments).
 * 2. Mirrors the value into the data-binding `isThread` layout state.
 */
internal suspend fun CommentFragment.collectThreadView() {
    // This suspends until the flow completes or the calling coroutine is cancelled, so run it in
    // its own launch.
    commentVM.isThread.collect(ThreadViewCollector(this))
}
