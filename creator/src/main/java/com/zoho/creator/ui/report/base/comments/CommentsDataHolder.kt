package com.zoho.creator.ui.report.base.comments

import com.zoho.creator.framework.model.conversation.ZCComment

/**
 * Holds a comment list with an optional parent comment. Either value may be null.
 */
class CommentsDataHolder(val parentComment: ZCComment?, val comments: List<ZCComment>?)

/** A comment just posted, with the comment it replies to (null for a top-level comment). */
class CommentDataHolder(val parentComment: ZCComment?, val comment: ZCComment)
