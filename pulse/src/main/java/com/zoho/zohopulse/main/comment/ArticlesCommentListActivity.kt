/*
 * Loads a post's comments and turns each comment and reply into a JSON row. The rows are kept in
 * three arrays: pinCommentsArray, commentsArray, and allCommentsArray, which holds the pinned rows
 * followed by the rest. Network replies are pushed into shared flows, whose collectors started in
 * onCreate handle the first load, pull-to-refresh and the private comment count. A sent comment is
 * handed to CommentListUpdateTask along with the current row count. The update methods insert or
 * replace rows in allCommentsArray, placing them by thread or recent view.
 */
package com.zoho.zohopulse.main.comment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.apiUtils.FeedResponseParser
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.databinding.ArticlesCommentListBinding
import com.zoho.zohopulse.main.model.CommentsModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AddCommentParser
import com.zoho.zohopulse.volley.AllCommentsParser
import com.zoho.zohopulse.volley.AppController
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A post's comments (extra "streamId"), or with "isPrivate" its private comments, kept as the
 * JSON rows the list shows: pinned rows first, then the thread or recent view; a new comment is
 * added in place. On back it returns "privateCommentCount".
 */
class ArticlesCommentListActivity : ParentActivity() {
    lateinit var databinding: ArticlesCommentListBinding
    /**
     * Shows whichever array was last passed to its updateData.
     */
    var feedListAdapter: CommentRowsAdapter? = null
    var allCommentsArray = JSONArray()
    var commentsArray = JSONArray()
    var pinCommentsArray = JSONArray()
    private var privateCommentCount = 0
    /**
     * A buffer of one lets tryEmit from the network callback hand over a list without suspending
     * while the collector is still busy.
     */
    private val loaded = MutableSharedFlow<ArrayList<CommentsModel>>(extraBufferCapacity = 1)
    private val refreshed = MutableSharedFlow<ArrayList<CommentsModel>>(extraBufferCapacity = 1)
    /**
     * A replay of 1 keeps the latest count for a collector that starts after it was emitted.
     */
    private val privateCount = MutableSharedFlow<Int>(replay = 1)
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)
    private val streamId get() = intent.getStringExtra("streamId").orEmpty()
    private val isPrivate get() = intent.getBooleanExtra("isPrivate", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        databinding = DataBindingUtil.inflate(layoutInflater, R.layout.articles_comment_list, parentContainer, true)
        feedListAdapter = CommentRowsAdapter()
        databinding.commentList.layoutManager = LinearLayoutManager(this)
        databinding.commentList.adapter = feedListAdapter
        lifecycleScope.launch { loaded.collect(CommentsLoadedCollector(this@ArticlesCommentListActivity)) }
        lifecycleScope.launch { refreshed.collect(CommentsRefreshedCollector(this@ArticlesCommentListActivity)) }
        lifecycleScope.launch { privateCount.collect(PrivateCommentCountCollector(this@ArticlesCommentListActivity)) }
        databinding.refreshLayout.setOnRefreshListener { load(refreshed) }
        databinding.sendButton.setOnClickListener { send() }
        // The load runs after the collectors are launched; loaded has no replay, so a list emitted
        // with no collector would be lost.
        load(loaded)
    }

    private fun load(into: MutableSharedFlow<ArrayList<CommentsModel>>) {
        api.allComments(AppController.getInstance().currentScopeId, streamId, isPrivate).enqueue(object : Callback<AllCommentsParser> {
            override fun onResponse(call: Call<AllCommentsParser>, response: Response<AllCommentsParser>) {
                // The spinner is stopped on every reply and failure; a reply with no body emits
                // nothing.
                databinding.refreshLayout.isRefreshing = false
                val reply = response.body()?.allComments ?: return
                into.tryEmit(reply.comments ?: ArrayList())
                // Both kinds of load also report the private comment count, 0 when the reply has
                // none.
                privateCount.tryEmit(reply.privateCommentCount ?: 0)
            }

            override fun onFailure(call: Call<AllCommentsParser>, t: Throwable) {
                databinding.refreshLayout.isRefreshing = false
                PrintStackTrack.printStackTrack(t)
            }
        })
    }

    /**
     * Each model goes through Gson to JSON and then through FeedResponseParser.loadData with the
     * row's typeView.
     */
    private fun row(comment: CommentsModel, typeView: Int): JSONObject =
        FeedResponseParser().loadData(true, "ARTICLE", JSONObject(Gson().toJson(comment)), null, typeView)

    /** Rebuilds the rows from [list]: pinned first, then each comment (with its replies in thread view). */
    fun populateData(isRefresh: Boolean, list: ArrayList<CommentsModel>) {
        pinCommentsArray = JSONArray()
        commentsArray = JSONArray()
        // Pinned comments also stay in the main list, so a pinned comment has two rows.
        list.filter { it.isPinned == true }.forEach { pinCommentsArray.put(row(it, TYPE_COMMENT).put("isPinnedComment", true).put("isPinnedList", true)) }
        val thread = AppController.isCommentDetailThreadView
        // Both views flatten each comment followed by its replies; the recent view then sorts all
        // of them newest first by createdTime, with a missing time counting as 0 and going last.
        // For example, comment A (time 5) with reply B (time 9) and comment C (time 7) give A, B,
        // C in thread view and B, C, A in recent view.
        val rows = if (thread) list.flatMap { listOf(it) + it.replies.orEmpty() } else list.flatMap { listOf(it) + it.replies.orEmpty() }.sortedByDescending { it.createdTime ?: 0 }
        // A row without a parentId is a comment; any other row is a reply.
        rows.forEach { commentsArray.put(row(it, if (it.parentId == null) TYPE_COMMENT else TYPE_REPLY).put("isThread", thread)) }
        allCommentsArray = JSONArray()
        for (i in 0 until pinCommentsArray.length()) allCommentsArray.put(pinCommentsArray.get(i))
        for (i in 0 until commentsArray.length()) allCommentsArray.put(commentsArray.get(i))
        feedListAdapter?.updateData(allCommentsArray)
        // The adapter gets the new array before the full redraw, and a refresh then goes back to
        // the top.
        feedListAdapter?.notifyDataSetChanged()
        if (isRefresh) databinding.commentList.scrollToPosition(0)
    }

    fun setPrivateCommentCount(count: Int) {
        privateCommentCount = count
        // The result is set on each change, so whenever the screen closes the caller gets the
        // latest count.
        setResult(RESULT_OK, Intent().putExtra("privateCommentCount", count))
    }

    /** Where the row of comment [id] is: in the pinned rows, or (when [inComments]) in the others; -1 if absent. */
    fun getCommentPosition(id: String, inComments: Boolean): Int {
        // With 2 pinned rows out of 5, inComments searches rows 2 to 4, and otherwise rows 0 and
        // 1.
        val start = if (inComments) pinCommentsArray.length() else 0
        val end = if (inComments) allCommentsArray.length() else pinCommentsArray.length()
        return (start until end).firstOrNull { allCommentsArray.getJSONObject(it).optString("id") == id } ?: -1
    }

    /** Thread view: a reply goes after its comment's last reply, a comment at the end; an update replaces. Returns the row. */
    fun updateCommentThreadView(typeView: Int, cmt: JSONObject, pos: Int, isUpdate: Boolean, isPinned: Boolean): Int {
        if (isUpdate) {
            // An update overwrites row pos in place, as JSONArray.put(index, value) replaces.
            allCommentsArray.put(pos, cmt)
            return pos
        }
        val parentId = cmt.optString("parentId", "")
        var at = allCommentsArray.length()
        if (parentId.isNotEmpty()) {
            val parent = getCommentPosition(parentId, true)
            if (parent >= 0) {
                at = parent + 1
                // Replies to the same parent that sit directly after it are skipped. For example,
                // a parent at row 3 with replies in rows 4 and 5 puts the new reply at row 6; with
                // no parent found, the row goes to the end.
                while (at < allCommentsArray.length() && allCommentsArray.getJSONObject(at).optString("parentId") == parentId) at++
            }
        }
        insert(at, cmt)
        return at
    }

    /** Recent view: a new comment goes first after the pinned rows; an update replaces. Returns the row. */
    fun updateCommentListView(typeView: Int, cmt: JSONObject, pos: Int, isUpdate: Boolean): Int {
        if (isUpdate) {
            allCommentsArray.put(pos, cmt)
            return pos
        }
        // A new row goes right after the pinned rows, for example at index 2 when two rows are
        // pinned.
        insert(pinCommentsArray.length(), cmt)
        return pinCommentsArray.length()
    }

    /**
     * JSONArray has no insert, so the array is copied with the new row placed before index at, or
     * appended when at is past the end.
     */
    private fun insert(at: Int, row: JSONObject) {
        val rows = JSONArray()
        for (i in 0 until allCommentsArray.length()) {
            if (i == at) rows.put(row)
            rows.put(allCommentsArray.get(i))
        }
        if (at >= allCommentsArray.length()) rows.put(row)
        // allCommentsArray now refers to a new array, while the adapter keeps the array it was
        // last given.
        allCommentsArray = rows
        // commentsArray gets the row at its end, whatever index the row took in allCommentsArray.
        commentsArray.put(row)
    }

    private fun send() {
        val text = databinding.commentInput.text.toString().trim()
        if (text.isEmpty()) return
        api.addComment(AppController.getInstance().currentScopeId, streamId, text, null, false, isPrivate).enqueue(object : Callback<AddCommentParser> {
            override fun onResponse(call: Call<AddCommentParser>, response: Response<AddCommentParser>) {
                // The input is cleared only once the server returns a comment; without one the
                // text stays for another try.
                val comment = response.body()?.addComment?.comment ?: return
                databinding.commentInput.setText("")
                val reply = JSONObject(Gson().toJson(response.body()))
                lifecycleScope.launch {
                    // CommentListUpdateTask gets the whole reply, the current row count as the
                    // position, an empty Ref and the comment as JSON. It runs in lifecycleScope,
                    // and a private comment then raises the count by one through privateCount.
                    CommentListUpdateTask(reply, allCommentsArray.length(), Ref.ObjectRef(), JSONObject(Gson().toJson(comment)),
                        TYPE_COMMENT, this@ArticlesCommentListActivity, false).execute()
                    if (isPrivate) privateCount.emit(privateCommentCount + 1)
                }
            }

            override fun onFailure(call: Call<AddCommentParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /** The rows: each comment's author and text, replies set in. */
    inner class CommentRowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var rows = JSONArray()

        fun updateData(data: JSONArray) {
            rows = data
        }

        fun getObjUsingPos(position: Int): JSONObject = rows.getJSONObject(position)

        override fun getItemCount() = rows.length()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = getObjUsingPos(position)
            // A row whose typeView is TYPE_REPLY gets an arrow before the author's name; any other
            // value shows as a comment.
            val reply = row.optInt("typeView") == TYPE_REPLY
            holder.itemView.findViewById<TextView>(android.R.id.text1).text =
                (if (reply) "↳ " else "") + (row.optJSONObject("userDetails")?.optString("name") ?: "")
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = row.optString("displayContent")
        }
    }

    companion object {
        /**
         * Row types used as typeView: 1 for a comment, 2 for a reply.
         */
        const val TYPE_COMMENT = 1
        const val TYPE_REPLY = 2
    }
}
