package com.zoho.zohopulse.fragment

import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.adapter.CommentListAdapterListener

/**
 * Notifies the pinned-comments adapter that a pinned comment's translation data has changed.
 *
 * Mirrors [notifyTranslationUpdated] but targets the separate pinned RecyclerView.
 */
internal fun CommentFragment.notifyPinTranslationUpdated(
    clickedCommentHolder: RecyclerView.ViewHolder
) {
    val adapter = fragmentBinding.pinCommentsRecyclerview.adapter
    if (adapter is CommentListAdapterListener) {
        // The child position here is always null, whatever comment was clicked.
        adapter.onTranslationUpdated(clickedCommentHolder, null)
    }
}
