package com.zoho.zohopulse.fragment

import androidx.lifecycle.lifecycleScope
import com.zoho.zohopulse.commonUtils.isNotNullorEmpty
import com.zoho.zohopulse.main.comment.getCommentPosition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Called once the comment list has been laid out.
 *
 * Notifies the listener, then scrolls to the selected comment/reply if one is set.
 * Falls back to position (-1, -1) when the comment cannot be found.
 */
internal fun CommentFragment.handleListLayoutCompleted() {
    // The listener is told first, even when no comment is selected and nothing is scrolled.
    onCommentFragmentInteractionListener?.onListLayoutCompleted()
    if (selectedCommentId.isNotNullorEmpty()) {
        val currentComments = commentVM.commentsModelArrayList.value
        val commentPosInfo = if (currentComments != null) {
            // A comment that is absent, or a list that is still null, both yield (-1, -1), which
            // is passed to the scroll unchanged.
            currentComments.getCommentPosition(selectedCommentId!!) ?: Pair(-1, -1)
        } else Pair(-1, -1)
        val commentAdapterPos = commentPosInfo.first
        val commentChildAdapterPos = commentPosInfo.second
        val layoutManager = fragmentBinding.commentsRecyclerview.layoutManager
        // The positions and layout manager are captured now, and the scroll runs later on the main
        // thread.
        lifecycleScope.launch(Dispatchers.Main) {
            scrollToCommentPosition(layoutManager, commentAdapterPos, commentChildAdapterPos)
        }
    }
}
