package com.zoho.zohopulse.fragment

/** Which comments a comment list shows. */
enum class CommentListType { COMMENT, PRIVATE_COMMENT }

/** What a comment list tells the screen around it. */
interface OnCommentFragmentInteractionListener {
    /** The list finished laying out (so the screen may scroll to a comment). */
    fun onListLayoutCompleted()

    /** The user chose [comment] as the best answer. */
    fun onMarkBestComment(comment: com.zoho.zohopulse.main.model.CommentsModel) {}
}
