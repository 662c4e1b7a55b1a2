package com.zoho.zohopulse.main.comment

import com.zoho.zohopulse.fragment.CommentActions
import com.zoho.zohopulse.main.model.CommentsModel

/**
 * Called when an action is chosen on a comment or reply item.
 */
interface OnCommentItemClickListener {
    /**
     * actionPosition defaults to null. Overrides cannot redeclare defaults, so this one applies.
     */
    fun onCommentItemClicked(
        selectedPosition: Int,
        replyPosition: Int?,
        cmt: CommentsModel,
        type: CommentActions,
        pinComment: Boolean,
        actionPosition: Int? = null
    )
}
