/*
 * Holds one post's screen state as Kotlin flows and runs its server actions. callStream fetches
 * the post once streamId is set, fills the flag, reaction, best-answer and editable-content flows,
 * and then publishes a Success or Error result; stream reads the post back from that result.
 * Action methods send Retrofit calls whose replies either write a single flow directly (bookmark,
 * lock, reactions) or start a full reload through callStream (votes, setting a best answer). The
 * screen supplies its callbacks through the constructor, and openFragment is how dialogs and
 * sheets get shown.
 */
package com.zoho.zohopulse.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.Utils
import com.zoho.zohopulse.commonUtils.getDeviceWidth
import com.zoho.zohopulse.commonUtils.getReactionType
import com.zoho.zohopulse.commonUtils.permission.PermissionManager
import com.zoho.zohopulse.customdatetime.DatePickerDialogFragment
import com.zoho.zohopulse.customdatetime.TimePickerDialogFragment
import com.zoho.zohopulse.fragment.OnCommentFragmentInteractionListener
import com.zoho.zohopulse.main.model.CommentsModel
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel
import com.zoho.zohopulse.main.model.ReactionsItemModel
import com.zoho.zohopulse.main.model.toEditableContent
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.BestCommentParser
import com.zoho.zohopulse.volley.BookmarkStreamParser
import com.zoho.zohopulse.volley.GeneralResultParser
import com.zoho.zohopulse.volley.LikeCommentParser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One post ([streamId]) as its screen shows it: loaded from the server into flows (the post,
 * its best answer, reactions, votes, bookmark, lock, must-read), and the actions on it.
 */
open class StreamViewModel(
    val apiInterface: ApiInterface,
    val permissionManager: PermissionManager,
    val scopeId: String,
    val orgName: String?,
    val userZuid: String?,
    val orgAliasName: String?,
    val onStreamPartitionCountChangedListener: ((String?, Int?) -> Unit)?,
    val onStreamTranslationListener: ((Int?, Int?, Int?, () -> Unit, Int?, Int?, Int?, Int?) -> Unit)?,
    val onStreamPartitionBottomSheetListener: ((Int?, Int?, Int?, Int?, () -> Unit, () -> Unit) -> Unit)?,
    val profileAction: ((String?, String?) -> Unit)?,
    val showComposeCommentListener: ((ConnectSingleStreamModel.EditableContent?) -> Unit)?,
    val scrollToCommentClickListener: (() -> Unit)?,
    showCommentListener: ((Fragment?, DialogFragment?) -> Unit)?,
    scrollEnableListener: ((Boolean) -> Unit)?,
    val onStreamDeletedListener: ((ConnectSingleStreamModel?) -> Unit)?,
    val onVerifiedListener: (() -> Unit)?,
    val onImageClickListener: (() -> Unit)?,
    val shareStreamClick: ((List<StreamAction>?) -> Unit)?,
    val onFragmentCloseListener: (() -> Unit)?,
    val commentFragmentInteractionListener: OnCommentFragmentInteractionListener?,
    val selectedCommentId: String?,
    val partitionType: String?,
) : ViewModel() {
    /**
     * Must be set before callStream, which otherwise returns at once; the action calls send an
     * empty string when it is null.
     */
    var streamId: String? = null
    /**
     * Starts as the constructor's showCommentListener and may be replaced. The share, move and
     * schedule actions show their fragments through it, and show nothing when it is null.
     */
    var openFragment: ((Fragment?, DialogFragment?) -> Unit)? = showCommentListener
    var likeType: String? = null
        private set

    /**
     * Null until the first load finishes; the stream getter reads the post from here.
     */
    val _streamApiResult = MutableStateFlow<StreamApiResult?>(null)
    private val _streamUIState = MutableStateFlow<StreamScreenUIState>(StreamScreenUIState.Idle)
    val streamUIState: StateFlow<StreamScreenUIState> = _streamUIState.asStateFlow()
    val _bestComment = MutableStateFlow<CommentsModel?>(null)
    val bestComment: StateFlow<CommentsModel?> = _bestComment.asStateFlow()
    val _bestCommentLikeCount = MutableStateFlow<Int?>(null)
    val bestCommentLikeCount: StateFlow<Int?> = _bestCommentLikeCount.asStateFlow()
    val _bestCommentReactionList = MutableStateFlow<ArrayList<ReactionsItemModel>?>(null)
    /**
     * Collectors never see null: the clearing done by updateBestCommentValues(null) is filtered
     * out, so they keep the last list.
     */
    val bestCommentReactionList = _bestCommentReactionList.filterNotNull()
    val _bestCommentReactionType = MutableStateFlow<String?>(null)
    val bestCommentReactionType: Flow<String?> = _bestCommentReactionType
    val _formatedTime = MutableStateFlow<String?>(null)
    val formatedTime: Flow<String?> = _formatedTime
    val _privateCommentCount = MutableStateFlow(0)
    /**
     * No replay, so a value reaches only collectors active when it is emitted; the single buffer
     * slot lets one emit proceed without suspending while a collector is slow.
     */
    val _scrollActive = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    private val _isAnonymousCommentEnabled = MutableStateFlow(false)
    val isAnonymousCommentEnabled: Flow<Boolean> = _isAnonymousCommentEnabled
    private val _isStreamLocked = MutableStateFlow(false)
    val isStreamLocked: StateFlow<Boolean> = _isStreamLocked.asStateFlow()
    private val _isBookmarked = MutableStateFlow(false)
    val isBookmarked: StateFlow<Boolean> = _isBookmarked.asStateFlow()
    private val _isMustRead = MutableStateFlow(false)
    val isMustRead: StateFlow<Boolean> = _isMustRead.asStateFlow()
    /**
     * replay = 1 hands the latest count to a collector that starts late. Unlike a StateFlow,
     * emitting the same count again still reaches collectors.
     */
    private val _likeCount = MutableSharedFlow<Int?>(replay = 1)
    val likeCount: SharedFlow<Int?> = _likeCount.asSharedFlow()
    /**
     * Only non-null types are emitted, so a reply without a reaction type leaves the previous one
     * replayed.
     */
    private val _reactionType = MutableSharedFlow<String>(replay = 1)
    val reactionType: SharedFlow<String> = _reactionType.asSharedFlow()
    private val _reactionList = MutableStateFlow<ArrayList<ReactionsItemModel>?>(null)
    val reactionList: Flow<ArrayList<ReactionsItemModel>?> = _reactionList
    private val _upvoteCount = MutableStateFlow<Int?>(null)
    val upvoteCount: StateFlow<Int?> = _upvoteCount.asStateFlow()
    private val _downvoteCount = MutableStateFlow<Int?>(null)
    val downvoteCount: StateFlow<Int?> = _downvoteCount.asStateFlow()
    private val _editableContent = MutableStateFlow<ConnectSingleStreamModel.EditableContent?>(null)
    val editableContent: StateFlow<ConnectSingleStreamModel.EditableContent?> = _editableContent.asStateFlow()

    /** The post as last loaded, or null. */
    val stream: ConnectSingleStreamModel? get() = (_streamApiResult.value as? StreamApiResult.Success)?.data

    suspend fun updateStreamResult(result: StreamApiResult) = _streamApiResult.emit(result)
    suspend fun updateStreamUiState(state: StreamScreenUIState) = _streamUIState.emit(state)
    suspend fun updateLikeCount(count: Int?) = _likeCount.emit(count)
    suspend fun setLikeCount(count: Int) = _likeCount.emit(count)
    suspend fun updateUpvoteCount(count: Int?) = _upvoteCount.emit(count)
    suspend fun updateDownvoteCount(count: Int?) = _downvoteCount.emit(count)
    suspend fun updatePrivateCommentCount(count: Int) = _privateCommentCount.emit(count)

    fun setLiketype(type: String) {
        likeType = type
    }

    /** The best answer's like count, reactions and the user's own reaction, as one comment holds them. */
    fun updateBestCommentValues(comment: CommentsModel?) {
        // A null comment sets all three to null; see bestCommentReactionList for how that null is
        // seen.
        _bestCommentLikeCount.value = comment?.likeCount
        _bestCommentReactionList.value = comment?.reactions
        _bestCommentReactionType.value = comment?.reactionType
    }

    /** Loads the post and hands each part to its flow. */
    open suspend fun callStream() {
        val id = streamId ?: return
        // Loading is set before the request. resetStreamUiState at the end runs on every path,
        // because exceptions are caught below.
        updateStreamUiState(StreamScreenUIState.Loading)
        try {
            val parsed = apiInterface.singleStream(scopeId, id)
            val stream = parsed.singleStream.stream
            // Both conditions are needed: a "success" reply with no stream counts as an error too.
            if (parsed.singleStream.result == "success" && stream != null) {
                // Missing flags read as false through the == true comparisons.
                _isBookmarked.value = stream.bookmarked == true
                _isStreamLocked.value = stream.locked == true
                _isMustRead.value = stream.mustRead == true
                _isAnonymousCommentEnabled.value = stream.canAnonymousComment == true
                _formatedTime.value = stream.formatedTime
                _reactionList.value = stream.reactions
                _bestComment.value = stream.bestComment
                _privateCommentCount.value = stream.privateCommentCount ?: 0
                _editableContent.value = stream.toEditableContent()
                stream.reactionType?.let { _reactionType.emit(it) }
                // The result is published after the single-value flows are filled, so a collector
                // of the result finds them already set.
                updateStreamResult(StreamApiResult.Success(stream))
                updateLikeCountFrom(parsed)
                updateUpvoteCountFrom(parsed)
                updateDownvoteCountFrom(parsed)
            } else {
                reportStreamError()
            }
        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
            // Any exception, including a parse failure, ends as an Error carrying the generic
            // message.
            updateStreamResult(StreamApiResult.Error(e, R.string.something_went_wrong))
        }
        resetStreamUiState()
    }

    private fun reload() {
        // Runs in viewModelScope, so a reload still running when the ViewModel is cleared is
        // cancelled.
        viewModelScope.launch { callStream() }
    }

    private fun <T> enqueue(call: Call<T>, onSuccess: (T) -> Unit) {
        // Shared wrapper for calls whose result needs no error handling. onSuccess runs only when
        // a body is present, so an error status is ignored, and a network failure is only logged.
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                response.body()?.let(onSuccess)
            }

            override fun onFailure(call: Call<T>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /** Reacts to the post (LIKE, LOVE, ...); the reply's counts replace the shown ones. */
    fun react(type: String) {
        // The counts change only when the reply has likeComment with result "success"; otherwise
        // the shown values stay as they were.
        enqueue(apiInterface.likeStream(scopeId, streamId.orEmpty(), type)) { reply: LikeCommentParser ->
            val like = reply.likeComment ?: return@enqueue
            if (like.result != "success") return@enqueue
            // Launched because emit on a SharedFlow is a suspend call and the Retrofit callback is
            // not a coroutine.
            viewModelScope.launch {
                _likeCount.emit(like.likeCount)
                like.reactionType?.let { _reactionType.emit(it) }
                _reactionList.value = like.reactions
            }
        }
    }

    /** Up- or down-votes the post (UPVOTE or DOWNVOTE); the counts are loaded again. */
    fun vote(type: String) = enqueue(apiInterface.voteStream(scopeId, streamId.orEmpty(), type)) { _: GeneralResultParser -> reload() }

    /** Likes the best answer with the reaction at [likeType] (see getReactionType), or unlikes it when null. */
    fun likeBestComment(likeType: Int?) {
        // Without a loaded best answer there is nothing to like, so no call is made.
        val comment = _bestComment.value ?: return
        // Null or negative means unlike and sends an empty reaction type, e.g. -1; values of 0 and
        // up go through getReactionType.
        val type = if (likeType == null || likeType < 0) "" else getReactionType(likeType)
        apiInterface.likeComment(scopeId, comment.id.orEmpty(), type).enqueue(BestCommentLikeCallback(this, likeType))
    }

    /** Makes [comment] the best answer, or clears the best answer when null. */
    fun updateBestComment(comment: CommentsModel?) {
        // Passing null sends a null comment id and false, which clears the best answer.
        val call = apiInterface.updateBestComment(scopeId, streamId.orEmpty(), comment?.id, comment != null)
        // Clearing goes to BestCommentEnableCallback. Setting waits for any reply body and reloads
        // the post to show the new best answer.
        if (comment == null) call.enqueue(BestCommentEnableCallback(this)) else enqueue(call) { _: BestCommentParser -> reload() }
    }

    fun toggleBookmark() {
        // The target state is the opposite of the shown one. The flow flips only after a "success"
        // reply, so a tap before the reply arrives sends the same request again.
        val bookmark = !_isBookmarked.value
        val call = if (bookmark) apiInterface.bookmarkStream(scopeId, streamId.orEmpty()) else apiInterface.unbookmarkStream(scopeId, streamId.orEmpty())
        enqueue(call) { reply: BookmarkStreamParser -> if (reply.bookmarkStream?.result == "success") _isBookmarked.value = bookmark }
    }

    fun toggleLock() {
        // Same pattern as toggleBookmark: the lock flag changes only when the reply says
        // "success".
        val lock = !_isStreamLocked.value
        enqueue(apiInterface.lockStream(scopeId, streamId.orEmpty(), lock)) { reply: GeneralResultParser ->
            if (reply.reply?.result == "success") _isStreamLocked.value = lock
        }
    }

    /** Asks for a date, then a time, for RESCHEDULE_POST or REMINDER_READ_LATER; the server gets both. */
    fun pickScheduleTime(action: StreamAction) {
        // The same year, month and day holders go to both callbacks, so whatever the date step
        // stores in them is visible to the time step.
        val year = Ref.IntRef()
        val month = Ref.IntRef()
        val day = Ref.IntRef()
        // The time picker is built first because the date callback is given it to open next. The
        // hour and minute holders belong to the time callback alone.
        val timePicker = TimePickerDialogFragment(ReSchedulePostTimeCallback(Ref.IntRef(), Ref.IntRef(), year, month, day, action, this, streamId.orEmpty()))
        // Only the date picker is shown here, through openFragment; with no openFragment nothing
        // opens.
        openFragment?.invoke(null, DatePickerDialogFragment(ReSchedulePostDateCallback(year, month, day, timePicker, this)))
    }

    /** Runs a post action from its menu. */
    fun onStreamAction(action: StreamAction, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        // Until a post has loaded, every action is ignored.
        val stream = stream ?: return
        // Actions not listed, such as DELETE or REPORT, do nothing here.
        when (action) {
            StreamAction.EDIT -> activity.launchActivityForEditPost(launcher, stream.toEditableContent())
            StreamAction.ADD_TASK -> activity.launchAddTaskActivity(launcher, stream.url.orEmpty(), stream.id.orEmpty())
            // false shares the post and true moves it; both show their UI through openFragment.
            StreamAction.SHARE -> stream.shareOrMovePost(false) { fragment, dialog -> openFragment?.invoke(fragment, dialog) }
            StreamAction.MOVE -> stream.shareOrMovePost(true) { fragment, dialog -> openFragment?.invoke(fragment, dialog) }
            // Both menu entries toggle, so the result follows the current isBookmarked value
            // rather than the entry's name.
            StreamAction.BOOKMARK, StreamAction.REMOVE_BOOKMARK -> toggleBookmark()
            // Comment enabling maps to the post's lock flag, flipped the same way.
            StreamAction.ENABLE_COMMENT, StreamAction.DISABLE_COMMENT -> toggleLock()
            StreamAction.RESCHEDULE_POST, StreamAction.REMINDER_READ_LATER -> pickScheduleTime(action)
            else -> {}
        }
    }

    /**
     * Worked example for shouldVisible: on a screen 1080 pixels wide, an image 400 wide shows (400
     * >= 360). One 300 wide shows only if Utils.int2dp gives at least 120. A null or zero width
     * returns default.
     */
    companion object {
        /** A link preview's picture shows when it is at least a third of the screen wide (or its width is unknown and [default]). */
        @JvmStatic
        fun shouldVisible(context: Context, imgWidth: Int?, default: Boolean): Boolean =
            if (imgWidth == null || imgWidth <= 0) default else imgWidth >= context.getDeviceWidth() / 3 || Utils.int2dp(context, imgWidth) >= 120
    }
}
