/*
 * Keeps one post's comment list as the server sends it, and derives the pinned list and the
 * view-ordered list from it on each read. Adding and pinning go through reloadAfter, which reloads
 * the whole list with load once the server replies, rather than editing the list locally. The
 * thread and recent flags start from AppController's settings, and showThread keeps them opposite.
 * Translation takes two steps: requestTranslation records the target and signals
 * translationRequests, and a collector then calls translate, which stores the text in translations
 * under the comment's id.
 */
package com.zoho.zohopulse.main.comment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.main.model.CommentsModel
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AddCommentParser
import com.zoho.zohopulse.volley.AllCommentsParser
import com.zoho.zohopulse.volley.AppController
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A post's comments (or private comments): thread or recent view, and adding, replying,
 * pinning and translating. [commentsModelArrayList] holds the comments as the server last sent them.
 */
class CommentVM(
    private val apiInterface: ApiInterface,
    private val streamId: String,
    private val isPrivate: Boolean,
    val isStreamLocked: Flow<Boolean>?,
) {
    /**
     * Seeded from AppController's settings rather than fixed defaults, so until showThread runs
     * the two flags hold whatever those settings say and need not be opposite.
     */
    private val _isThread = MutableStateFlow(AppController.isCommentDetailThreadView)
    val isThread: Flow<Boolean> = _isThread
    private val _isRecent = MutableStateFlow(AppController.isCommentDetailRecentView)
    val isRecent: Flow<Boolean> = _isRecent
    private val _comments = MutableLiveData<ArrayList<CommentsModel>>(ArrayList())
    val commentsModelArrayList: LiveData<ArrayList<CommentsModel>> = _comments
    /**
     * The one-slot buffer lets tryEmit succeed without suspending; with no replay, a request
     * emitted while nothing collects is dropped, though translationTarget still holds the comment.
     */
    private val _translationRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val translationRequests: Flow<Unit> = _translationRequests.asSharedFlow()
    /**
     * addComment refuses to post while this is true; it changes only through setStreamLockedValue.
     */
    var locked = false
        private set
    /** The comment whose translation was asked for last. */
    var translationTarget: CommentsModel? = null
        private set
    /**
     * Translated text keyed by comment id, with an empty string for a null id; a later translation
     * of the same comment overwrites the entry.
     */
    val translations = HashMap<String, String>()
    /**
     * A getter, so each request uses the scope AppController holds at that moment.
     */
    private val scopeId get() = AppController.getInstance().currentScopeId

    fun setStreamLockedValue(value: Boolean) {
        locked = value
    }

    /** Thread view nests replies under their comment; recent view lists every comment newest first. */
    fun showThread(thread: Boolean) {
        // Both flags are set together, so after any call exactly one view is on.
        _isThread.value = thread
        _isRecent.value = !thread
    }

    /** The comments as the current view orders them. */
    fun visibleComments(): List<CommentsModel> {
        // Pinned comments are left out here and shown through pinnedComments instead; a null
        // isPinned counts as not pinned.
        val all = commentsModelArrayList.value.orEmpty().filter { it.isPinned != true }
        // Thread view keeps top-level comments in server order with their replies still nested.
        // Recent view places each comment before its replies, one level deep, then sorts newest
        // first, with a null createdTime treated as 0 so it sinks to the end. Example: A(5) with
        // reply R(9), and B(7), give R, B, A. Replies of pinned comments appear in neither view
        // because the filter runs first.
        return if (_isThread.value) all else all.flatMap { listOf(it) + it.replies.orEmpty() }.sortedByDescending { it.createdTime ?: 0 }
    }

    /**
     * isPinned must be exactly true; comments with null or false appear in visibleComments
     * instead.
     */
    fun pinnedComments(): List<CommentsModel> = commentsModelArrayList.value.orEmpty().filter { it.isPinned == true }

    fun load() {
        apiInterface.allComments(scopeId, streamId, isPrivate).enqueue(object : Callback<AllCommentsParser> {
            override fun onResponse(call: Call<AllCommentsParser>, response: Response<AllCommentsParser>) {
                // An error status leaves the current list untouched, while a successful reply with
                // no comments clears it to an empty list.
                if (!response.isSuccessful) return
                _comments.value = response.body()?.allComments?.comments ?: ArrayList()
            }

            // A transport failure is only logged, and the list keeps its previous value.
            override fun onFailure(call: Call<AllCommentsParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /**
     * Shared by add and pin. On any HTTP reply, error statuses included, onReply gets the body
     * when there is one and the full list is reloaded. On a transport failure nothing is reloaded.
     */
    private fun reloadAfter(call: Call<AddCommentParser>, onReply: (AddCommentParser) -> Unit = {}) {
        call.enqueue(object : Callback<AddCommentParser> {
            override fun onResponse(call: Call<AddCommentParser>, response: Response<AddCommentParser>) {
                response.body()?.let(onReply)
                load()
            }

            override fun onFailure(call: Call<AddCommentParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /** Adds a comment, or a reply to [parentId]; refused while the post is locked. */
    fun addComment(content: String, parentId: String?, anonymous: Boolean): Boolean {
        // Blank or whitespace-only content returns false without a request. A true result only
        // means the request was queued, not that the server accepted it.
        if (locked || content.isBlank()) return false
        // The content is trimmed before it is sent; a null parentId makes a top-level comment.
        reloadAfter(apiInterface.addComment(scopeId, streamId, content.trim(), parentId, anonymous, isPrivate))
        return true
    }

    /**
     * A null id is sent as an empty string, and the list reloads after the reply.
     */
    fun pin(comment: CommentsModel, pin: Boolean) = reloadAfter(apiInterface.pinComment(scopeId, comment.id.orEmpty(), pin))

    fun requestTranslation(comment: CommentsModel) {
        // The target is stored before the signal, so a collector that reacts by calling translate
        // finds it set.
        translationTarget = comment
        _translationRequests.tryEmit(Unit)
    }

    /** Fetches the translation of [translationTarget] into the device's language. */
    fun translate(onDone: () -> Unit) {
        // Without a requested target this returns at once and onDone is not called.
        val target = translationTarget ?: return
        // The target language is the device locale's language code at call time, for example "de"
        // for German.
        apiInterface.translateComment(scopeId, target.id.orEmpty(), Locale.getDefault().language).enqueue(object : Callback<AddCommentParser> {
            override fun onResponse(call: Call<AddCommentParser>, response: Response<AddCommentParser>) {
                // The text is read from the add-comment reply shape. A missing body or content
                // leaves translations unchanged, but onDone still runs.
                response.body()?.addComment?.comment?.content?.let { translations[target.id.orEmpty()] = it }
                onDone()
            }

            override fun onFailure(call: Call<AddCommentParser>, t: Throwable) {
                PrintStackTrack.printStackTrack(t)
                // onDone runs on failure too, so the caller is released on both paths.
                onDone()
            }
        })
    }
}
