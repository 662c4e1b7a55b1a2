/*
 * Shows a question post with its best answer, reactions, bookmark, must-read, lock and action
 * menu, and hosts the answers list in `CommentFragment`. `onCreate` sets the stream id and starts
 * the collectors, then launches the load, so the collectors are running before any result can be
 * emitted. Each flow has its own coroutine because `collect` suspends until the scope ends. Most
 * actions go to `StreamQuestionViewModel` along with `launcher`. Any result from the screens it
 * opens reloads the post.
 */
package com.zoho.zohopulse.main.streamquestion

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.core.os.bundleOf
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.PopupHelper
import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.commonUtils.getActionString
import com.zoho.zohopulse.commonUtils.permission.PermissionManager
import com.zoho.zohopulse.databinding.FileAttachmentTemplateBinding
import com.zoho.zohopulse.databinding.StreamQuestionDetailLayoutBinding
import com.zoho.zohopulse.fragment.CommentFragment
import com.zoho.zohopulse.fragment.OnCommentFragmentInteractionListener
import com.zoho.zohopulse.gamification.loadProfileActivity
import com.zoho.zohopulse.main.model.AttachmentsModel
import com.zoho.zohopulse.main.model.CommentsModel
import com.zoho.zohopulse.reportPostAndUser.ui.ReportUserEntityBottomSheetDialog
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.viewmodel.StreamAction
import com.zoho.zohopulse.viewmodel.StreamApiResult
import com.zoho.zohopulse.viewmodel.getStreamReactionUsersListIntent
import com.zoho.zohopulse.volley.AppController
import kotlinx.coroutines.launch

/** Whether the user likes the post on screen. */
class StreamViewUtilsModel {
    var isLiked = false
}

/**
 * A question post (extra "streamId", from the feed): the question, its best answer, reactions,
 * bookmark, must-read and lock, its menu of actions, and its answers below.
 */
class StreamQuestionActivity : ParentActivity(), OnCommentFragmentInteractionListener {
    val TAG = "StreamQuestionActivity"
    lateinit var streamQuestionDetailLayoutBinding: StreamQuestionDetailLayoutBinding
    val streamViewUtilsModel = StreamViewUtilsModel()
    var commentFragment: CommentFragment? = null
        private set
    /**
     * Runs on every result whatever its code, reloading the whole post so edits, moves and other
     * changes made in the opened screen show up.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        lifecycleScope.launch { CallStreamCoroutine(streamViewModel)() }
    }

    /**
     * The factory runs only when no view model exists yet for this activity, so the
     * "selectedCommentId" and "partitionType" extras are read once. After recreation the existing
     * view model keeps the values it was built with.
     */
    val streamViewModel: StreamQuestionViewModel by ViewModelLazy(StreamQuestionViewModel::class, ViewModelStoreProducer(this), {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = StreamQuestionViewModel(
                APIClient.getRetrofit().create(ApiInterface::class.java), PermissionManager(this@StreamQuestionActivity),
                AppController.getInstance().currentScopeId, null, null, null, null, null, null,
                { id, name -> loadProfileActivity(this@StreamQuestionActivity, id, name, null) }, null, null,
                { fragment, dialog -> lifecycleScope.launch { OpenFragmentCoroutine(fragment, this@StreamQuestionActivity, dialog, null, null)() } },
                null, null, null, null, null, null, this@StreamQuestionActivity,
                intent.getStringExtra("selectedCommentId"), intent.getStringExtra("partitionType"),
            ) as T
        }
    }, CreationExtrasProducer(null, this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        streamQuestionDetailLayoutBinding = DataBindingUtil.inflate(layoutInflater, R.layout.stream_question_detail_layout, parentContainer, true)
        val binding = streamQuestionDetailLayoutBinding
        setSupportActionBar(binding.toolBar.toolBar)
        binding.toolBar.toolbarTitle.text = getString(R.string.question)
        // Set before the load is launched below, which needs the id.
        streamViewModel.streamId = intent.getStringExtra("streamId")
        binding.viewModel = streamViewModel
        binding.lifecycleOwner = this
        setListeners()
        collectFlows()
        lifecycleScope.launch { CallStreamCoroutine(streamViewModel)() }
        // `replace` puts a fresh fragment in the container each time `onCreate` runs; `commitNow`
        // attaches it before `onCreate` returns.
        commentFragment = streamViewModel.getDirectCommentsFragment()
        supportFragmentManager.beginTransaction().replace(R.id.comments_container, commentFragment!!).commitNow()
    }

    private fun setListeners() {
        val binding = streamQuestionDetailLayoutBinding
        binding.likeButton.setOnClickListener {
            // The flag flips before the request is sent. Liking sends "LIKE" and unliking sends an
            // empty string. The flag is not rolled back if the request fails.
            streamViewUtilsModel.isLiked = !streamViewUtilsModel.isLiked
            streamViewModel.react(if (streamViewUtilsModel.isLiked) "LIKE" else "")
        }
        binding.reactionsButton.setOnClickListener { GotoLikedMembersAction(this)() }
        binding.bookmarkButton.setOnClickListener { streamViewModel.toggleBookmark() }
        binding.actionsButton.setOnClickListener { showActions() }
        // Passes 0 when the best answer has no like type (null or empty) and null when it already
        // has one.
        binding.bestAnsView.bestAnsLike.setOnClickListener { streamViewModel.likeBestComment(if (binding.bestCommentLikeType.isNullOrEmpty()) 0 else null) }
        binding.bestAnsView.bestAnsClear.setOnClickListener {
            CommonUtils.showAlertDialog(this, getString(R.string.clear_best_answer), null, getString(R.string.yes), getString(R.string.no), true,
                ShowAlertDialogCallback({ streamViewModel.updateBestComment(null) }, null))
        }
        // Each scroll event launches its own title update.
        binding.scrollview.setOnScrollChangeListener { _: View, _: Int, scrollY: Int, _: Int, _: Int ->
            lifecycleScope.launch { ToolbarTitleUpdate(scrollY, this@StreamQuestionActivity)() }
        }
    }

    private fun collectFlows() {
        val vm = streamViewModel
        lifecycleScope.launch { AnonymousCommentEnabledCoroutine(vm)() }
        lifecycleScope.launch { vm.bestComment.collect(BestCommentCollector(vm, this@StreamQuestionActivity)) }
        lifecycleScope.launch { StreamQuestionBestCommentCollector(vm, this@StreamQuestionActivity).collect() }
        lifecycleScope.launch { StreamQuestionBestCommentLikeCountCollector(vm, this@StreamQuestionActivity).collect() }
        lifecycleScope.launch { StreamQuestionBestCommentReactionsCollector(vm, this@StreamQuestionActivity).collect() }
        lifecycleScope.launch { StreamQuestionBookmarkedCollector(vm, this@StreamQuestionActivity).collect() }
        lifecycleScope.launch { StreamQuestionLockedCollector(vm, this@StreamQuestionActivity).collect() }
        lifecycleScope.launch { StreamQuestionMustReadCollector(vm, this@StreamQuestionActivity).collect() }
        lifecycleScope.launch { observeBestCommentReactionType(vm, this@StreamQuestionActivity) }
        lifecycleScope.launch { observeFormatedTime(vm, this@StreamQuestionActivity) }
        lifecycleScope.launch { observeLikeCount(vm, this@StreamQuestionActivity) }
        lifecycleScope.launch { observeReactionList(vm, this@StreamQuestionActivity) }
        lifecycleScope.launch { observeReactionType(vm, this@StreamQuestionActivity) }
        lifecycleScope.launch {
            // Only success results are handled here. Each one replaces `streamModel`, sets the
            // title and content text, and re-derives `isLiked` from whether `reactionType` is
            // non-empty.
            vm._streamApiResult.collect { result ->
                if (result is StreamApiResult.Success) {
                    vm.streamModel.value = result.data
                    streamQuestionDetailLayoutBinding.questionTitle.text = result.data.title
                    streamQuestionDetailLayoutBinding.questionContent.text = result.data.content
                    streamViewUtilsModel.isLiked = !result.data.reactionType.isNullOrEmpty()
                }
            }
        }
    }

    /** The actions this post's menu offers. */
    fun actions(): List<StreamAction> = listOf(
        StreamAction.EDIT, StreamAction.ADD_TASK, StreamAction.SHARE, StreamAction.MOVE,
        if (streamQuestionDetailLayoutBinding.isBookmarked == true) StreamAction.REMOVE_BOOKMARK else StreamAction.BOOKMARK,
        if (streamQuestionDetailLayoutBinding.isCommentsEnabled == false) StreamAction.ENABLE_COMMENT else StreamAction.DISABLE_COMMENT,
        StreamAction.RESCHEDULE_POST, StreamAction.REMINDER_READ_LATER, StreamAction.REPORT,
    )

    /**
     * Maps the chosen label back to its action by position. If two actions share a label, the
     * first one in the list is picked.
     */
    private fun showActions() {
        val actions = actions()
        // An action without its own string is labelled with the "remind me" text.
        val labels = actions.map { getActionString(it) ?: getString(R.string.remind_me) }
        PopupHelper(this).showPopupWithOptions(labels, object : PopupHelper.OnOptionSelectedListener {
            override fun onOptionSelected(selectedOption: String) = onAction(actions[labels.indexOf(selectedOption)])
        })
    }

    fun onAction(action: StreamAction) {
        // Reporting is handled here with the post's id and the posts entity type; every other
        // action goes to the view model with `launcher`, so the post reloads when the opened
        // screen returns.
        if (action == StreamAction.REPORT) {
            ReportUserEntityBottomSheetDialog.newInstance().apply {
                arguments = bundleOf("itemId" to streamViewModel.streamId, "type" to StringConstants.ReportEntityType.POSTS.entityName)
            }.show(supportFragmentManager, "report_post")
        } else {
            streamViewModel.onStreamAction(action, this, launcher)
        }
    }

    /** Lists [attachments] (name and size) in an attachment block. */
    fun bindFileAttachments(binding: FileAttachmentTemplateBinding, attachments: ArrayList<AttachmentsModel>?, isBestComment: Boolean) {
        // Clearing first means binding the same block again does not duplicate the rows.
        binding.attachmentList.removeAllViews()
        attachments.orEmpty().forEach { file ->
            binding.attachmentList.addView(TextView(this).apply { text = "${file.name} · ${file.size.orEmpty()}" })
        }
        // Hidden when the list is null or empty.
        binding.root.visibility = if (attachments.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * A missing stream id becomes an empty string in the intent.
     */
    fun gotoLikedMembersList() = startActivity(getStreamReactionUsersListIntent(streamViewModel.streamId.orEmpty()))

    override fun onListLayoutCompleted() {}

    /**
     * Called when the answers list marks a best answer; the view model then updates it.
     */
    override fun onMarkBestComment(comment: CommentsModel) = streamViewModel.updateBestComment(comment)

    /**
     * Results for `launcher` arrive in its own callback, not here. This only acts on results
     * carrying a "privateCommentCount" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data?.hasExtra("privateCommentCount") == true) lifecycleScope.launch { PrivateCommentCountUpdate(this@StreamQuestionActivity, data)() }
    }
}
