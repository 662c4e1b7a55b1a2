/*
 * Lists the data operations the comments screen calls: loading comments or replies, deleting,
 * posting, optionally as a reply, and user suggestions.
 */
package com.zoho.creator.ui.report.base.comments

import com.zoho.creator.framework.model.conversation.ZCComment
import com.zoho.creator.framework.model.conversation.ZCCommentContent

interface CommentsDataHelper {

    fun loadComments(parentComment: ZCComment?, replies: Boolean);

    fun deleteComment(comment: ZCComment);

    fun postComment(content: ZCCommentContent, parentComment: ZCComment?);

    fun getUserSuggestions(query: String);

}
