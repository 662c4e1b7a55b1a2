/*
 * Holds one comment with the replies loaded under it and tracks how many replies exist. Replies
 * added with the internal flag go into both replies and internalReplies and change
 * totalRepliesCount; replies added in bulk change neither the count nor internalReplies.
 * fetchedRepliesCount is the difference of the two lists. ZCConversation routes reply adds and
 * removes here.
 */
package com.zoho.creator.framework.model.conversation

class ZCComment (val commentId: Long, val parentCommentId: Long, val author: ZCUser, val content: ZCCommentContent, val createdDate: String, totalRepliesCount: Int) {

	/**
	 * Starts from the constructor value and changes only through internal adds and removes.
	 */
	var totalRepliesCount: Int = totalRepliesCount
		private set
	private var internalReplies: MutableList<ZCComment>? = null
	var isDelelteAllowed: Boolean = false
	var isSelected: Boolean = false
	var replies: MutableList<ZCComment>? = null
		private set
	private var hasMoreReplies: Boolean = false

	private val internalRepliesCount: Int
		get() {
			return if (internalReplies == null) 0 else internalReplies!!.size
		}

	val repliesCount: Int
		get() {
			return if (replies == null) 0 else replies!!.size
		}

	var isReplyFetchOnProgress: Boolean = false
		set(onProgress) {
			field = onProgress
		}

	/**
	 * Bulk-added replies count as fetched: internalReplies and totalRepliesCount stay unchanged.
	 */
	fun addReplyComments(elements: List<ZCComment>) {
		if (replies == null) {
			replies = ArrayList()
		}
		replies!!.addAll(elements)
	}

	/**
	 * Returns false only for null; adding the same comment twice appends it twice.
	 */
	fun addReplyComment(zcComment: ZCComment?,isInternalComment:Boolean):Boolean {
		if (zcComment == null) {
			return false
		}
		if (replies == null) {
			replies = ArrayList()
		}
		replies!!.add(zcComment)
		if (isInternalComment) {
			if (internalReplies == null) {
				internalReplies = ArrayList()
			}
			internalReplies!!.add(zcComment)
			totalRepliesCount++
		}
		return true
	}

	/**
	 * The count drops only when the reply was really found in replies and the internal flag is
	 * set; remove takes the first equal element.
	 */
	fun removeReplyComment(zcComment: ZCComment,isInternalComment:Boolean):Boolean {
		var isReplyCommentRemoved = false
		if (replies != null && replies!!.remove(zcComment)) {
			isReplyCommentRemoved = true
		}
		if (isReplyCommentRemoved && isInternalComment) {
			totalRepliesCount--
			if (internalReplies != null) {
				internalReplies!!.remove(zcComment)
			}
		}
		return isReplyCommentRemoved
	}

	/**
	 * An out-of-range index yields null rather than throwing.
	 */
	fun getReplyAt(index: Int): ZCComment? {
		return if (replies != null && index >= 0 && index < replies!!.size) {
			replies!![index]
		}else {
			null
		}
	}

	fun hasMoreReplies(): Boolean {
		return hasMoreReplies
	}

	/**
	 * Five replies of which two are internal give three.
	 */
	val fetchedRepliesCount: Int get() {
		return repliesCount - internalRepliesCount
	}


	companion object {

	}

	/**
	 * Stores the flag and returns the same value it was given.
	 */
	fun setHasMoreReplies(hasMoreReplies: Boolean): Boolean {
		return hasMoreReplies.also { this.hasMoreReplies = it }
	}

}
