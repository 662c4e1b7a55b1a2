package com.zoho.zohopulse.fragment

import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.adapter.CommentListAdapterListener

/**
 * Notifies the comments adapter that a comment's translation data has changed.
 *
 * The child position is passed on only when the parent position is non-negative;
 * otherwise null is passed.
 */
internal fun CommentFragment.notifyTranslationUpdated(
    clickedCommentHolder: RecyclerView.ViewHolder,
    parentCommentAdapterPosition: Int,
    childCommentAdapterPosition: Int
) {
    val adapter = fragmentBinding.commentsRecyclerview.adapter
    if (adapter is CommentListAdapterListener) {
        adapter.onTranslationUpdated(
            clickedCommentHolder,
            if (parentCommentAdapterPosition >= 0) childCommentAdapterPosition else null
        )
    }
}
