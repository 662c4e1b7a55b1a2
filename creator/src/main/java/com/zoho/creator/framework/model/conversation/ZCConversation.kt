/*
 * Keeps a conversation's top-level comments and routes replies to their parent comment. A parent
 * id of -1 marks a top-level comment. totalCommentsCount changes only for comments added or
 * removed with the internal flag, replies included, while bulk-added comments leave it alone.
 */
package com.zoho.creator.framework.model.conversation

class ZCConversation {

	/**
	 * Top-level comments only; replies live in their parent's replies list.
	 */
	private val commentList = ArrayList<ZCComment>(0)
	private var internalComments: MutableList<ZCComment>? = null
	/**
	 * Set by the caller; adjusted here only by internal adds and removes.
	 */
	var totalCommentsCount: Int = 0
	private var hasMoreComments: Boolean = false

	var displayType: Int = 4000

	private val internalCommentsCount: Int
		get() = if (internalComments == null) 0 else internalComments!!.size

	val comments: List<ZCComment>
		get() = commentList

	/**
	 * Appends fetched comments without touching counts; null is ignored.
	 */
	fun addComments(comments: List<ZCComment>?) {
		if (comments == null) {
			return
		}
		commentList.addAll(comments)
	}

	fun setHasMoreComments(hasMoreComments: Boolean) {
		this.hasMoreComments = hasMoreComments
	}

	fun hasMoreComments():Boolean {
		return this.hasMoreComments
	}

	/**
	 * Ten top-level comments with three internal ones give seven.
	 */
	val fetchedCommentsCount: Int
		get() = commentList.size - internalCommentsCount

	/**
	 * With a parent the comment becomes that parent's reply, and the total rises only when the add
	 * succeeded and is internal.
	 */
	fun addComment(zcComment: ZCComment?,parentComment: ZCComment?,isInternalComment: Boolean) {
		if (zcComment == null) {
			return
		}
		if (parentComment != null) {
			val isReplyCommentAdded = parentComment.addReplyComment(zcComment,isInternalComment)
			if (isInternalComment && isReplyCommentAdded) {
				totalCommentsCount++
			}
		}else {
			commentList.add(zcComment)
			if (isInternalComment) {
				if (internalComments == null) {
					internalComments = ArrayList(1)
				}
				internalComments!!.add(zcComment)
				totalCommentsCount++
			}
		}
	}

	fun removeComment(commentToRemove: ZCComment?,isInternalComment:Boolean) {
		if (commentToRemove == null) {
			return
		}
		// A top-level comment, or a reply whose parent is not in commentList, gets null here and
		// falls through to the top-level branch.
		val parentComment =  getComment(commentToRemove.parentCommentId)
		if (parentComment != null) {
			val isReplyCommentRemoved = parentComment.removeReplyComment(commentToRemove,isInternalComment)
			if (isInternalComment && isReplyCommentRemoved) {
				totalCommentsCount--
			}
		}else {
			if (commentList.remove(commentToRemove) && isInternalComment) {
				// Guards the !! on a list that may never have been created.
				if (internalCommentsCount > 0) {
					internalComments!!.remove(commentToRemove)
				}
				// Removing a top-level comment also removes its replies from the total: one with
				// four replies lowers it by five.
				totalCommentsCount -= commentToRemove.totalRepliesCount + 1
			}
		}
	}

	/**
	 * Scans only top-level comments, so a parent is found only one level deep; a -1 id returns
	 * null at once.
	 */
	private fun getComment(commentId: Long): ZCComment? {
		if (isReplyComment(commentId) && !commentList.isEmpty()) {
			for (comment in commentList) {
				if (comment.commentId == commentId) {
					return comment
				}
			}
		}
		return null
	}

	companion object {

		/**
		 * Null is never a reply.
		 */
		fun isReplyComment(comment: ZCComment?): Boolean {
			return comment != null && isReplyComment(comment.parentCommentId)
		}

		// A parent id of -1 marks a top-level comment
		fun isReplyComment(commentId: Long): Boolean {
			return commentId != -1L
		}
	}
}
