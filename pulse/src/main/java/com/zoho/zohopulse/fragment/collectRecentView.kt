package com.zoho.zohopulse.fragment

/**
 * Collects recent-comments view mode changes from
 * [com.zoho.zohopulse.main.comment.CommentVM].
 *
 * Mirrors [collectThreadView] for the recent view: updates the global
 * `AppController.isCommentDetailRecentView` (non-private comments only) and
 * mirrors the value into the `isRecent` data-binding layout state.
 */
internal suspend fun CommentFragment.collectRecentView() {
    // This suspends until the flow completes or the calling coroutine is cancelled, so run it in
    // its own launch.
    commentVM.isRecent.collect(RecentViewCollector(this))
}
