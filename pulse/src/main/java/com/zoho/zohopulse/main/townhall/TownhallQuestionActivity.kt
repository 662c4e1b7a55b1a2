/*
 * Shows one town-hall question on top of a StreamQuestionViewModel. onCreate inflates the layout
 * into the parent container and gives the view model the stream id. It then starts a coroutine for
 * each collector (votes, bookmark, best answer, time, lock state and more), then one for
 * startStream, and finally places the view model's comment fragment. Vote taps go through the view
 * model. The answers note is shown by setWmsIndicatorText, and tapping it clears the note and
 * reloads the comments.
 */
package com.zoho.zohopulse.main.townhall

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.permission.PermissionManager
import com.zoho.zohopulse.databinding.FileAttachmentTemplateBinding
import com.zoho.zohopulse.databinding.TownhallQuestionDetailLayoutBinding
import com.zoho.zohopulse.fragment.CommentFragment
import com.zoho.zohopulse.fragment.OnCommentFragmentInteractionListener
import com.zoho.zohopulse.main.model.AttachmentsModel
import com.zoho.zohopulse.main.streamquestion.CreationExtrasProducer
import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel
import com.zoho.zohopulse.main.streamquestion.ViewModelStoreProducer
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import kotlinx.coroutines.launch

/**
 * A town-hall question (extra "streamId", from the feed): up- and down-votes, the answers, and a
 * note when someone answers meanwhile (from a push message).
 */
class TownhallQuestionActivity : ParentActivity(), OnCommentFragmentInteractionListener {
    lateinit var townhallQuestionDetailLayoutBinding: TownhallQuestionDetailLayoutBinding
    var commentFragment: CommentFragment? = null
        private set
    /**
     * Results from the answer screen go to TownhallQuestionEmptyResultCallbackOne.
     */
    private val answerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), TownhallQuestionEmptyResultCallbackOne)
    /**
     * Only a result that carries an Intent is handled, inside a lifecycle-bound coroutine so the
     * work stops if the activity is destroyed.
     */
    private val privateCommentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.let { data -> lifecycleScope.launch { handlePrivateCommentResult(data) } }
    }

    /**
     * The factory runs only when the view model store has no instance yet, so the intent extras
     * and this activity are captured at first creation, which the first read of streamViewModel in
     * onCreate triggers. The fragment lambda lets the view model open fragments through this
     * activity.
     */
    val streamViewModel: StreamQuestionViewModel by ViewModelLazy(StreamQuestionViewModel::class, ViewModelStoreProducer(this), {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = StreamQuestionViewModel(
                APIClient.getRetrofit().create(ApiInterface::class.java), PermissionManager(this@TownhallQuestionActivity),
                AppController.getInstance().currentScopeId, null, null, null, null, null, null, null, null, null,
                { fragment, dialog -> showFragment(fragment, dialog, null, null) }, null, null, null, null, null, null,
                this@TownhallQuestionActivity, intent.getStringExtra("selectedCommentId"), intent.getStringExtra("partitionType"),
            ) as T
        }
    }, CreationExtrasProducer(null, this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        townhallQuestionDetailLayoutBinding = DataBindingUtil.inflate(layoutInflater, R.layout.townhall_question_detail_layout, parentContainer, true)
        val binding = townhallQuestionDetailLayoutBinding
        setSupportActionBar(binding.toolBar.toolBar)
        binding.toolBar.toolbarTitle.text = getString(R.string.question)
        // Set on every onCreate, including after a configuration change when the view model is
        // reused.
        streamViewModel.streamId = intent.getStringExtra("streamId")
        // Tapping the active vote clears it: when likeType is "UPVOTE" the up button sends "",
        // otherwise it sends "UPVOTE"; the down button mirrors this with "DOWNVOTE".
        binding.upvoteButton.setOnClickListener { streamViewModel.vote(if (binding.likeType == "UPVOTE") "" else "UPVOTE") }
        binding.downvoteButton.setOnClickListener { streamViewModel.vote(if (binding.likeType == "DOWNVOTE") "" else "DOWNVOTE") }
        binding.wmsIndicator.setOnClickListener {
            // Hides the note and then reloads the answers; if there is no comment fragment or view
            // model yet, the reload is skipped.
            setWmsIndicatorText(null)
            commentFragment?.commentVM?.load()
        }
        val model = streamViewModel
        // lifecycleScope dispatches on Dispatchers.Main.immediate, so each launch starts running
        // at once on the main thread until its first suspension. The collectors are therefore in
        // place before startStream begins, and all of them are cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { collectBestComment(model) }
        lifecycleScope.launch { collectBookmarked(model, this@TownhallQuestionActivity) }
        lifecycleScope.launch { collectDownvoteCount(model, this@TownhallQuestionActivity) }
        lifecycleScope.launch { collectUpvoteCount(model, this@TownhallQuestionActivity) }
        lifecycleScope.launch { collectEditableContent(model, this@TownhallQuestionActivity) }
        lifecycleScope.launch { collectFormatedTime(model, this@TownhallQuestionActivity) }
        lifecycleScope.launch { collectReactionType(model, this@TownhallQuestionActivity) }
        lifecycleScope.launch { collectStreamUiState(model, this@TownhallQuestionActivity) }
        lifecycleScope.launch { model.isStreamLocked.collect(TownhallQuestionLockCollector(model, this@TownhallQuestionActivity)) }
        lifecycleScope.launch { startStream(model) }
        // commitNow attaches the fragment before onCreate returns; the !! throws if the view model
        // gave back null.
        commentFragment = model.getDirectCommentsFragment()
        supportFragmentManager.beginTransaction().replace(R.id.comments_container, commentFragment!!).commitNow()
    }

    /** Shows (or, with null, hides) the note that answers changed since the screen opened. */
    fun setWmsIndicatorText(text: String?) {
        // A null or empty text hides the note.
        townhallQuestionDetailLayoutBinding.wmsIndicator.text = text
        townhallQuestionDetailLayoutBinding.wmsIndicator.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Lists [attachments] (name and size) in an attachment block. */
    fun bindFileAttachments(binding: FileAttachmentTemplateBinding, attachments: ArrayList<AttachmentsModel>?, isBestComment: Boolean) {
        // Clears earlier rows first so rebinding does not duplicate files; a missing size shows as
        // empty, and the block is hidden for a null or empty list.
        binding.attachmentList.removeAllViews()
        attachments.orEmpty().forEach { file -> binding.attachmentList.addView(TextView(this).apply { text = "${file.name} · ${file.size.orEmpty()}" }) }
        binding.root.visibility = if (attachments.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Empty; nothing on this screen waits for the comment list's layout.
     */
    override fun onListLayoutCompleted() {}
}
