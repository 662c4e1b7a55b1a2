package com.zoho.zohopulse.main.comment

import com.zoho.zohopulse.main.model.CommentsModel
import com.zoho.zohopulse.volley.AppController

// ── getCommentPosition extension ──────────────────────────────────────────────
/**
 * Finds the (parentIndex, index) for a comment by id.
 *
 * Returns Pair(-1, indexInList) if found at top-level.
 * Returns Pair(parentIndex, replyIndex) if found inside replies.
 * Returns Pair(-1, -1) when not found; in thread view with a known parent,
 * Pair(parentIndex, -1) when the parent exists but the reply does not.
 */
fun ArrayList<CommentsModel>.getCommentPosition(
    commentId: String,
    parentCommentId: String? = null
): Pair<Int, Int> {
    // A null and an empty parent id are handled the same way.
    if (parentCommentId.isNullOrEmpty()) {
        // ── No parent — search top level first, then one reply level deep ──────
        val topIdx = indexOfFirst { it.id == commentId }
        // A top-level match wins over a reply with the same id.
        if (topIdx >= 0) return Pair(-1, topIdx)

        for ((i, parent) in this.withIndex()) {
            // Null replies count as no match. Only one reply level is searched.
            val replyIdx = parent.replies?.indexOfFirst { it.id == commentId } ?: -1
            if (replyIdx >= 0) return Pair(i, replyIdx)
        }
    } else {
        // ── Parent known — thread view uses replies list; list view uses top level ──
        return if (AppController.isCommentDetailThreadView) {
            val parentIdx = indexOfFirst { it.id == parentCommentId }
            if (parentIdx >= 0) {
                // If the parent is found but the reply is missing, the result is (parentIdx, -1).
                val replyIdx = this[parentIdx].replies?.indexOfFirst { it.id == commentId } ?: -1
                Pair(parentIdx, replyIdx)
            } else {
                Pair(-1, -1)
            }
        } else {
            // List view ignores parentCommentId and searches only the top level.
            val topIdx = indexOfFirst { it.id == commentId }
            Pair(-1, topIdx)
        }
    }
    return Pair(-1, -1)
}

// ── getCommentIf extension ────────────────────────────────────────────────────
/**
 * Returns the first [CommentsModel] (top-level or reply) that satisfies [predicate].
 */
fun ArrayList<CommentsModel>.getCommentIf(
    predicate: (CommentsModel) -> Boolean
): CommentsModel? {
    for (comment in this) {
        if (predicate(comment)) return comment
        // Each comment's replies are checked before the next top-level comment.
        comment.replies?.firstOrNull { predicate(it) }?.let { return it }
    }
    return null
}
