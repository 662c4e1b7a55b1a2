package com.zoho.zohopulse.main.comment

import com.zoho.zohopulse.apiUtils.FeedResponseParser
import com.zoho.zohopulse.volley.AppController
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Applies an updated, added or pinned comment to the comment arrays.
 *
 *   pulseData has "updateComment" or "updateStream" → the comment at [pos] is replaced.
 *   otherwise → the comment is inserted through the thread or list view update.
 *
 * Afterwards the adapter data is refreshed and, on Main, the changed or inserted
 * item is notified and scrolled to.
 */
class CommentListUpdateTask(
    private val pulseData : JSONObject,
    private val pos: Int,
    private val parsedComment: Ref.ObjectRef<JSONObject>,
    private val commentJson: JSONObject,
    private val typeView: Int,
    private val activity: ArticlesCommentListActivity,
    private val isPinnedComment : Boolean
) {
    suspend fun execute() {
        // IntRef starts at 0, so if no comment object is produced, position 0 is notified and
        // scrolled to.
        val insertedPos = Ref.IntRef()

        if (pulseData.has("updateComment") || pulseData.has("updateStream")) {
            // ── UPDATE ───────────────────────
            insertedPos.element = pos
            // The `!!` throws if feedListAdapter is null. The existing adapter object at pos is
            // passed to the parser with the new data.
            parsedComment.element = FeedResponseParser().loadData(
                true, "ARTICLE", commentJson, null, typeView, true,
                activity.feedListAdapter!!.getObjUsingPos(pos)
            )
            parsedComment.element?.let { cmt ->
                cmt.put("isThread", AppController.isCommentDetailThreadView)
                // Mirror in all-comments array
                activity.allCommentsArray.put(pos, cmt)
                // Also update the other copy of a pinned comment
                if (cmt.optBoolean("isPinnedComment", false)) {
                    // A pinned comment is stored twice. Negating isPinnedList searches the copy
                    // that was not just replaced.
                    val pinPos = activity.getCommentPosition(
                        cmt.optString("id", ""), !cmt.optBoolean("isPinnedList", false)
                    )
                    // A negative position means the second copy is absent, so only the first is
                    // updated.
                    if (pinPos >= 0) {
                        activity.allCommentsArray.put(
                            pinPos,
                            FeedResponseParser().loadData(
                                true, "ARTICLE", commentJson, null, typeView, true,
                                activity.feedListAdapter!!.getObjUsingPos(pinPos)
                            )
                        )
                    }
                }
            }
        } else {
            parsedComment.element = if (isPinnedComment) {
                // ── PIN UPDATE ────────────
                if (pos in 0 until activity.allCommentsArray.length()) {
                    activity.allCommentsArray.getJSONObject(pos).put("isPinnedComment", true)
                    // The commentsArray index is shifted by the pinned count. For example, pos 5
                    // with 2 pinned writes index 3.
                    activity.commentsArray.put(
                        pos - activity.pinCommentsArray.length(),
                        activity.allCommentsArray.getJSONObject(pos)
                    )
                }
                // The pin path uses commentJson as it is, without parsing it.
                commentJson
            } else {
                // ── ADD / REPLY ────────────
                FeedResponseParser().loadData(true, "ARTICLE", commentJson, null, typeView)
            }
            parsedComment.element?.let { cmt ->
                cmt.put("isThread", AppController.isCommentDetailThreadView)
                // Pinned comments always take the thread update, even in list view. The returned
                // index is what gets notified and scrolled to.
                insertedPos.element = if (AppController.isCommentDetailThreadView || isPinnedComment) {
                    activity.updateCommentThreadView(
                        typeView, cmt, pos,
                        pulseData.has("updateComment"), isPinnedComment
                    )
                } else {
                    activity.updateCommentListView(
                        typeView, cmt, pos,
                        pulseData.has("updateComment")
                    )
                }
            }
        }

        // ── Refresh adapter data ──────────────────────────────────────────────
        activity.feedListAdapter?.updateData(activity.allCommentsArray)

        // Adapter notifications and scrolling run on Main. updateData above runs on the caller's
        // dispatcher.
        withContext(Dispatchers.Main) {
            // A replacement ("updateComment" or "updateStream") is notified as a change.
            if (pulseData.has("updateComment") || pulseData.has("updateStream")) {
                activity.feedListAdapter?.notifyItemChanged(insertedPos.element)
            } else {
                activity.feedListAdapter?.notifyItemInserted(insertedPos.element)
            }
            activity.databinding.commentList.smoothScrollToPosition(insertedPos.element)
        }
    }
}
