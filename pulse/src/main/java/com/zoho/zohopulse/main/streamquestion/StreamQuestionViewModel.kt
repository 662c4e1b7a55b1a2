/*
 * A view model for question-type streams that passes all of its constructor callbacks to
 * StreamViewModel and builds the direct comments fragment for the stream. Taps on "add comment" go
 * through onAddDirectComment into a shared flow that replays one value, and the CommentFragment
 * collects that flow, so the fragment receives taps rather than a click listener. The companion
 * holds static helpers that take views and state values and style a comments toggle, tint vote
 * icons, place a compound drawable and show or hide a view by its expanded state.
 */
package com.zoho.zohopulse.main.streamquestion

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.zohopulse.commonUtils.LoggerUtil
import com.zoho.zohopulse.commonUtils.Utils
import com.zoho.zohopulse.commonUtils.permission.PermissionManager
import com.zoho.zohopulse.fragment.CommentFragment
import com.zoho.zohopulse.fragment.CommentListType
import com.zoho.zohopulse.fragment.OnCommentFragmentInteractionListener
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.viewmodel.StreamAction
import com.zoho.zohopulse.viewmodel.StreamViewModel
import com.zoho.zohopulse.viewutils.CustomTextView
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Every constructor argument goes to the superclass in the same order; only scrollEnableListener
 * is also kept here as a private property.
 */
class StreamQuestionViewModel constructor(
    apiInterface: ApiInterface,
    permissionManager: PermissionManager,
    scopeId: String,
    orgName: String?,
    userZuid: String?,
    orgAliasName: String?,
    onStreamPartitionCountChangedListener: ((String?, Int?) -> Unit)?,
    onStreamTranslationListener: ((Int?, Int?, Int?, () -> Unit, Int?, Int?, Int?, Int?) -> Unit)?,
    onStreamPartitionBottomSheetListener: ((Int?, Int?, Int?, Int?, () -> Unit, () -> Unit) -> Unit)?,
    profileAction: ((String?, String?) -> Unit)?,
    showComposeCommentListener: ((ConnectSingleStreamModel.EditableContent?) -> Unit)?,
    scrollToCommentClickListener: (() -> Unit)?,
    showCommentListener: ((Fragment?, DialogFragment?) -> Unit)?,
    private val scrollEnableListener: ((Boolean) -> Unit)?,
    onStreamDeletedListener: ((ConnectSingleStreamModel?) -> Unit)?,
    onVerifiedListener: (() -> Unit)?,
    onImageClickListener: (() -> Unit)?,
    shareStreamClick: ((List<StreamAction>?) -> Unit)?,
    onFragmentCloseListener: (() -> Unit)?,
    commentFragmentInteractionListener: OnCommentFragmentInteractionListener?,
    selectedCommentId: String?,
    partitionType: String?

    ) :
    StreamViewModel(
        apiInterface, permissionManager, scopeId,orgName,userZuid,orgAliasName,
        onStreamPartitionCountChangedListener, onStreamTranslationListener,
        onStreamPartitionBottomSheetListener, profileAction, showComposeCommentListener,
        scrollToCommentClickListener, showCommentListener, scrollEnableListener,
        onStreamDeletedListener, onVerifiedListener, onImageClickListener, shareStreamClick,
        onFragmentCloseListener, commentFragmentInteractionListener, selectedCommentId,partitionType
    ) {

    // A replay of one means a collector that subscribes after a tap still receives the most recent
    // tap.
    private val _addDirectCommentClicked = MutableSharedFlow<Unit>(1)
    // This read-only view is what the fragment gets, so it can collect taps but cannot emit them.
    private val addDirectCommentClicked = _addDirectCommentClicked.asSharedFlow()


    // emit is a suspending call, so it runs in a coroutine in viewModelScope, which is cancelled
    // when the view model is cleared.
    fun onAddDirectComment() {
        viewModelScope.launch {
            _addDirectCommentClicked.emit(Unit)
        }
    }

    // Starts with an empty ConnectSingleStreamModel, so observers get a non-null value before any
    // stream is loaded.
    val streamModel = MutableLiveData<ConnectSingleStreamModel>(ConnectSingleStreamModel())


    // Each call builds a new fragment from the superclass state it holds at that moment (streamId,
    // private comment count, anonymous and lock flags, _scrollActive). streamType is fixed to
    // QUESTION, and addDirectCommentClickListener is null, so add-comment taps reach the fragment
    // only through addDirectCommentClicked.
    fun getDirectCommentsFragment(): CommentFragment {
        LoggerUtil.largeLogger("id_chk",streamId+"---")
        return CommentFragment(
            CommentListType.COMMENT,
            true,
            commentFragmentInteractionListener,
            addDirectCommentClickListener = null,
            addDirectCommentFlow = addDirectCommentClicked,
            privateCommentCount = _privateCommentCount,
            isCommentsAnonymous = isAnonymousCommentEnabled,
            isStreamLocked = isStreamLocked,
            streamId = streamId,
            streamType = "QUESTION",
            selectedCommentId = selectedCommentId,
            scrollToCommentFlow = _scrollActive.asSharedFlow(),
            partitionType = partitionType,
        ).apply {
            // The background is set on the finished instance, after the constructor has run.
            setBgColor(com.zoho.zohopulse.client.R.color.white)
        }
    }


    companion object {
        @JvmStatic
        @SuppressLint("SetTextI18n")
        fun setDirectCommentExpandView(textView: TextView, isExpand: Boolean?, commentCount: Int?) {
            if (isExpand == true) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                textView.setTextColor(ContextCompat.getColor(textView.context,com.zoho.zohopulse.client.R.color.feed_bottom_footer_content_color))
                textView.setPadding(
                    Utils.int2dp(textView.context, 8),
                    Utils.int2dp(textView.context, 4),
                    Utils.int2dp(textView.context, 8),
                    Utils.int2dp(textView.context, 4)
                )
                textView.text =
                    textView.context.getString(com.zoho.zohopulse.client.R.string.comments)
            } else {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    com.zoho.zohopulse.client.R.drawable.ic_question_comment,
                    0,
                    0,
                    0
                )
                textView.setTextColor(ContextCompat.getColor(textView.context,com.zoho.zohopulse.client.R.color.colorAccent))
                textView.setPadding(
                    Utils.int2dp(textView.context, 8),
                    Utils.int2dp(textView.context, 8),
                    Utils.int2dp(textView.context, 8),
                    Utils.int2dp(textView.context, 8)
                )
                // Only an exact count of 1 takes the singular string. For example, 1 gives "1 "
                // plus the singular string and 3 gives "3 " plus the plural one.
                if (commentCount == 1) {
                    val commentsText = textView.context.getString(com.zoho.zohopulse.client.R.string.comment)

                    textView.text = "$commentCount $commentsText"
                } else {
                    val commentsText = textView.context.getString(com.zoho.zohopulse.client.R.string.comments)

                    textView.text = "$commentCount $commentsText"
                }
            }
        }

        @JvmStatic
        fun setOnVote(imageView: ImageView, voteType: String?, isExpand: Boolean?){
            if (voteType != null) {
                if (isExpand == true) {
                    when (voteType.uppercase()) {
                        "UPVOTE" -> {
                            imageView.imageTintList = ContextCompat.getColorStateList(imageView.context, com.zoho.zohopulse.client.R.color.townhall_upvote_color)

                        }
                        else -> {
                            imageView.imageTintList = null
                        }
                    }
                } else {
                    when (voteType.uppercase()) {
                        "DOWNVOTE" -> {
                            imageView.imageTintList = ContextCompat.getColorStateList(imageView.context, com.zoho.zohopulse.client.R.color.townhall_downvote_color)

                        }
                        else -> {
                            imageView.imageTintList = null
                        }
                    }
                }
            } else {
                // With no vote type, this branch clears the colour filter and leaves imageTintList
                // unchanged.
                imageView.clearColorFilter()
            }

        }

        @JvmStatic
        fun setSideDrawable(customTextView: CustomTextView, isActive: Boolean,leftDrawable: Drawable?, rightDrawable: Drawable?,position: Int?) {
            if (isActive) {
                customTextView.setCompoundDrawablesWithIntrinsicBounds(
                    if (position==0) leftDrawable else null,
                    if (position==1) leftDrawable else null,
                    if (position==2) leftDrawable else null,
                    if (position == 3) leftDrawable else null

                )
            } else {
                customTextView.setCompoundDrawablesWithIntrinsicBounds(
                    if (position==0) rightDrawable else null,
                    if (position==1) rightDrawable else null,
                    if (position==2) rightDrawable else null,
                    if (position == 3) rightDrawable else null

                )
            }
        }

        @JvmStatic
        fun setVisibilityOnExpand(view : View, isExpanded: Boolean?){
            if(isExpanded == true){
                view.visibility = View.VISIBLE
            }else{
                view.visibility = View.GONE
            }
        }



    }


}
