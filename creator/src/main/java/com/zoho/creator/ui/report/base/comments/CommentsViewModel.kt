/*
 * Holds one record's comment state and runs the comment operations for it: fetching comments,
 * posting a comment, deleting one, and looking up user suggestions. setData must be called before
 * any operation, because every operation reads the lateinit report, record and conversation, and
 * reading one unset throws UninitializedPropertyAccessException. Each operation first posts a
 * loading Resource to its own LiveData. It then runs a ZOHOCreatorReportUtil call inside
 * executeAsync and posts either success or failure, each carrying the caller's asyncProperties.
 * Every result is wrapped in a ViewModelEvent. Only postComment changes zcConversation here;
 * fetched comments are handed to observers without being stored.
 */
package com.zoho.creator.ui.report.base.comments

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.conversation.ZCComment
import com.zoho.creator.framework.model.conversation.ZCCommentContent
import com.zoho.creator.framework.model.conversation.ZCConversation
import com.zoho.creator.framework.model.conversation.ZCUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

class CommentsViewModel(application: Application) : BaseViewModel(application) {

    lateinit var zcReport: ZCReport
        private set

    lateinit var zcRecord: ZCRecord
        private set

    lateinit var zcConversation: ZCConversation
        private set

    /**
     * Becomes true only inside setData and is never reset, so callers can check it before touching
     * the lateinit properties above.
     */
    var isInitialized = false
        private set

    /**
     * Receives loading, then either success holding the parent comment and the fetched list, or
     * failure.
     */
    val commentsUpdatedEvent = MutableLiveData<ViewModelEvent<Resource<CommentsDataHolder>>>()

    val commentPostEvent = MutableLiveData<ViewModelEvent<Resource<CommentDataHolder>>>()

    /**
     * Each state, including loading and failure, is paired with the comment it concerns, so the
     * observer knows which comment the result belongs to.
     */
    val commentDeleteEvent = MutableLiveData<ViewModelEvent<Pair<ZCComment, Resource<Boolean>>>>()

    val userSuggestionsFetchEvent = MutableLiveData<ViewModelEvent<Resource<List<ZCUser>>>>()

    /**
     * Builds a fresh conversation seeded only with the record's comment count, so calling it again
     * discards any comments that postComment added to the previous conversation.
     */
    internal fun setData(zcReport: ZCReport, zcRecord: ZCRecord) {
        this.zcReport = zcReport
        this.zcRecord = zcRecord
        // The conversation starts holding no comments, only a total count taken from the record.
        val conversation = ZCConversation()
        conversation.totalCommentsCount = zcRecord.commentsCount
        this.zcConversation = conversation
        isInitialized = true
    }

    fun fetchComments(
        parentComment: ZCComment?, asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            // Loading is posted before the request starts, so observers can show progress even if
            // the request fails at once.
            commentsUpdatedEvent.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            executeAsync(this@CommentsViewModel.getApplication(), asyncProperties) {
                try {
                    val newComments =
                        ZOHOCreatorReportUtil.getCommentsForRecord(
                            zcReport, zcRecord, parentComment
                        )
                    // The fetched comments go only into this holder, paired with the parentComment
                    // that was passed in; zcConversation is not updated with them.
                    val commentsDataHolder = CommentsDataHolder(parentComment, newComments)
                    commentsUpdatedEvent.postValue(
                        ViewModelEvent(
                            Resource.success(
                                commentsDataHolder, asyncProperties
                            )
                        )
                    )
                } catch (exception: ZCException) {
                    // Only ZCException is caught and turned into a failure event; any other
                    // exception is left to executeAsync.
                    commentsUpdatedEvent.postValue(
                        ViewModelEvent(
                            Resource.failure(exception, asyncProperties)
                        )
                    )
                }
            }
        }
    }

    fun postComment(
        content: ZCCommentContent, parentComment : ZCComment?, asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            commentPostEvent.postValue(ViewModelEvent(Resource.loading(asyncProperties)))
            executeAsync(this@CommentsViewModel.getApplication(), asyncProperties) {
                try {
                    // -1 marks a top-level comment without a parent
                    val commentId = parentComment?.commentId ?: -1L
                    // For a reply, the parent's commentId is sent; for a top-level comment,
                    // parentComment is null and -1 is sent instead.
                    val newComment = ZOHOCreatorReportUtil.addCommentToRecord(
                        zcReport,
                        zcRecord,
                        content,
                        commentId
                    )
                    // A null result is reported as a failure with the generic resource message,
                    // the same way a thrown ZCException is.
                    if (newComment != null) {
                        // The comment is added to zcConversation under its parent before the
                        // success event is posted, so an observer reading zcConversation on
                        // success already finds it there.
                        zcConversation.addComment(newComment, parentComment, isInternalComment = true)
                        val commentDataHolder = CommentDataHolder(parentComment = parentComment, comment = newComment)
                        commentPostEvent.postValue(
                            ViewModelEvent(
                                Resource.success(
                                    commentDataHolder, asyncProperties
                                )
                            )
                        )
                        return@executeAsync
                    } else {
                        val exception = ZCException(
                            ZOHOCreator.getResourceString().getString("an_error_has_occured"),
                            5
                        )
                        commentPostEvent.postValue(
                            ViewModelEvent(
                                Resource.failure(exception, asyncProperties)
                            )
                        )
                    }
                } catch (exception: ZCException) {
                    commentPostEvent.postValue(
                        ViewModelEvent(
                            Resource.failure(exception, asyncProperties)
                        )
                    )
                }
            }
        }
    }

    fun deleteComment(
        zcComment: ZCComment, asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            commentDeleteEvent.postValue(ViewModelEvent(Pair(zcComment, Resource.loading(asyncProperties))))
            executeAsync(this@CommentsViewModel.getApplication(), asyncProperties) {
                try {
                    // The util call reports success as a Boolean rather than returning the deleted
                    // comment.
                    val deleteStatus =
                        ZOHOCreatorReportUtil.deleteCommentFromRecord(zcReport, zcRecord, zcComment)
                    if (deleteStatus) {
                        // The observer removes the comment from the local conversation on the
                        // main thread, so a failed delete leaves it unchanged.
                        commentDeleteEvent.postValue(
                            ViewModelEvent(
                                Pair(
                                    zcComment, Resource.success(
                                        deleteStatus, asyncProperties
                                    )
                                )
                            )
                        )
                        return@executeAsync
                    } else {
                        // A false status becomes a generic failure paired with the same comment,
                        // matching how postComment treats a null result.
                        val exception = ZCException(
                            ZOHOCreator.getResourceString().getString("an_error_has_occured"),
                            5
                        )
                        commentDeleteEvent.postValue(
                            ViewModelEvent(
                                Pair(
                                    zcComment, Resource.failure(exception, asyncProperties)
                                )
                            )
                        )
                    }
                } catch (exception: ZCException) {
                    // A thrown ZCException is also paired with the comment, so every delete
                    // outcome carries the comment it concerns.
                    commentDeleteEvent.postValue(
                        ViewModelEvent(
                            Pair(
                                zcComment, Resource.failure(exception, asyncProperties)
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Each call makes its own request with the query as given. Overlapping calls post to the same
     * LiveData, so the value observed last is from whichever request finished last, not
     * necessarily the newest query.
     */
    fun fetchUserSuggestions(
        query: String, asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            userSuggestionsFetchEvent.postValue(
                ViewModelEvent(
                    Resource.loading(
                        asyncProperties
                    )
                )
            )
            executeAsync(this@CommentsViewModel.getApplication(), asyncProperties) {
                try {
                    // The suggestions come from the report and record set by setData, so setData
                    // must have run before this call.
                    val users =
                        ZOHOCreatorReportUtil.getUserSuggestions(zcReport, zcRecord, query)
                    userSuggestionsFetchEvent.postValue(
                        ViewModelEvent(
                            Resource.success(users, asyncProperties)
                        )
                    )
                } catch (exception: ZCException) {
                    userSuggestionsFetchEvent.postValue(
                        ViewModelEvent(
                            Resource.failure(exception, asyncProperties)
                        )
                    )
                }
            }
        }
    }
}
