/*
 * Two lists share one inner adapter class. One shows pinned comments, and the main one shows the
 * current view, with replies only in thread view. Each new view gets a fresh CommentVM; the
 * fragment binds both lists to it, observes its comment list, starts its flow collectors in the
 * view's lifecycle scope and then asks it to load. Every change goes through show, which rebinds
 * both lists and, for private comments, writes the count into the shared privateCommentCount.
 * Reply targets and the best-answer mark live in the fragment; pins and translations go through
 * the view model.
 */
package com.zoho.zohopulse.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.adapter.CommentListAdapterListener
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.WrapContentLinearLayoutManager
import com.zoho.zohopulse.commonUtils.OnLayoutListener
import com.zoho.zohopulse.databinding.FragmentCommentsBinding
import com.zoho.zohopulse.main.comment.CommentVM
import com.zoho.zohopulse.main.model.CommentsModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * A post's comments: pinned ones first, then the thread (replies under their comment) or recent
 * view; add, reply, pin, translate, and mark the best answer. Built by the post screen with its flows.
 */
class CommentFragment(
    val listType: CommentListType,
    val isDirect: Boolean,
    val onCommentFragmentInteractionListener: OnCommentFragmentInteractionListener?,
    val addDirectCommentClickListener: (() -> Unit)? = null,
    private val addDirectCommentFlow: SharedFlow<Unit>,
    private val privateCommentCount: MutableStateFlow<Int>,
    private val isCommentsAnonymous: Flow<Boolean>,
    private val isStreamLocked: Flow<Boolean>,
    val streamId: String?,
    val streamType: String?,
    var selectedCommentId: String?,
    private val scrollToCommentFlow: SharedFlow<Boolean>,
    val partitionType: String?,
) : Fragment() {
    /** For the system's re-creation; the post screen then puts one built with its flows in its place. */
    constructor() : this(CommentListType.COMMENT, false, null, null, MutableSharedFlow(), MutableStateFlow(0), MutableStateFlow(false),
        MutableStateFlow(false), null, null, null, MutableSharedFlow(), null)

    /**
     * Both are assigned in onCreateView; any use before the view exists throws.
     */
    lateinit var fragmentBinding: FragmentCommentsBinding
    lateinit var commentVM: CommentVM
    /**
     * A comment is sent as anonymous only when this and the anonymous box are both true.
     */
    var canAnonymousComment = false
    /**
     * A color resource id that is read only in onCreateView, so setBgColor must be called before
     * the view is built.
     */
    private var bgColor = R.color.white
    /**
     * The comment being answered; null sends a top-level comment. It is cleared once a comment is
     * accepted.
     */
    private var replyTo: CommentsModel? = null
    /**
     * Changed only through updateBestCommentFromDetail; every bind compares comment ids against
     * it.
     */
    var bestCommentId: String? = null
        private set

    fun setBgColor(color: Int) {
        bgColor = color
    }

    fun isPrivateComment() = listType == CommentListType.PRIVATE_COMMENT

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_comments, container, false)
        fragmentBinding.root.setBackgroundColor(ContextCompat.getColor(requireContext(), bgColor))
        // A new view model for each view, so nothing held by the previous one carries over; a null
        // streamId becomes "".
        commentVM = CommentVM(APIClient.getRetrofit().create(ApiInterface::class.java), streamId.orEmpty(), isPrivateComment(), isStreamLocked)
        fragmentBinding.commentsRecyclerview.layoutManager = WrapContentLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false,
            object : OnLayoutListener {
                override fun onLayoutCompleted() = handleListLayoutCompleted()
            })
        // The flag makes shownComments pick pinned or current-view comments for this list.
        fragmentBinding.commentsRecyclerview.adapter = CommentsAdapter(false)
        fragmentBinding.pinCommentsRecyclerview.layoutManager = LinearLayoutManager(requireContext())
        fragmentBinding.pinCommentsRecyclerview.adapter = CommentsAdapter(true)
        fragmentBinding.threadToggle.setOnClickListener { commentVM.showThread(true) }
        fragmentBinding.recentToggle.setOnClickListener { commentVM.showThread(false) }
        fragmentBinding.addCommentButton.setOnClickListener {
            // The text is cleared and the reply target dropped only when addComment returns true;
            // otherwise the typed text stays.
            if (commentVM.addComment(fragmentBinding.commentInput.text.toString(), replyTo?.id, canAnonymousComment && fragmentBinding.anonymousCheck.isChecked)) {
                fragmentBinding.commentInput.setText("")
                replyTo = null
                fragmentBinding.replyingTo.visibility = View.GONE
            }
        }
        // Any change to the comment list rebinds both lists.
        commentVM.commentsModelArrayList.observe(viewLifecycleOwner) { show() }
        // These collectors run in the view's lifecycle scope, so they stop with the view and start
        // again for a new one.
        viewLifecycleOwner.lifecycleScope.launch { collectThreadView() }
        viewLifecycleOwner.lifecycleScope.launch { collectRecentView() }
        viewLifecycleOwner.lifecycleScope.launch { collectStreamLocked() }
        viewLifecycleOwner.lifecycleScope.launch { isCommentsAnonymous.collect(AnonymousCommentCollector(this@CommentFragment)) }
        viewLifecycleOwner.lifecycleScope.launch { addDirectCommentFlow.collect(NewCommentCollector(this@CommentFragment)) }
        viewLifecycleOwner.lifecycleScope.launch { commentVM.translationRequests.collect(TranslationCollector(this@CommentFragment)) }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each emission scrolls the main list to its first row, whatever Boolean it carries.
            scrollToCommentFlow.collect { fragmentBinding.commentsRecyclerview.smoothScrollToPosition(0) }
        }
        // Loading starts only after every observer and collector is in place.
        commentVM.load()
        return fragmentBinding.root
    }

    /** The comments the lists show, in order: pinned, then the current view's. */
    fun shownComments(pinned: Boolean): List<CommentsModel> = if (pinned) commentVM.pinnedComments() else commentVM.visibleComments()

    private fun show() {
        fragmentBinding.commentsRecyclerview.adapter?.notifyDataSetChanged()
        fragmentBinding.pinCommentsRecyclerview.adapter?.notifyDataSetChanged()
        // takeIf gives null for the public list, so only a private list writes its count: the size
        // of commentsModelArrayList, or 0 while it holds null.
        privateCommentCount.takeIf { isPrivateComment() }?.value = commentVM.commentsModelArrayList.value?.size ?: 0
    }

    /** The best answer chosen on the post screen (null: cleared); the list marks it. */
    fun updateBestCommentFromDetail(comment: CommentsModel?) {
        bestCommentId = comment?.id
        // Rebinding changes the author line and hides the best-answer button on the chosen row.
        show()
    }

    /** Starts a comment ([comment] null: focus the box) on [streamId]. */
    fun addNewComment(comment: CommentsModel?, streamId: String?) {
        // A null comment keeps any earlier reply target, so the call only refocuses the box.
        if (comment != null) replyTo = comment
        fragmentBinding.replyingTo.visibility = if (replyTo != null) View.VISIBLE else View.GONE
        // With no reply target the label text becomes null, and the label is already hidden.
        fragmentBinding.replyingTo.text = replyTo?.let { getString(R.string.replying_to, authorName(it)) }
        fragmentBinding.commentInput.requestFocus()
    }

    fun callForTranslation() {
        // The rows are rebound once the view model calls back.
        commentVM.translate { show() }
    }

    /** Scrolls to a comment, or to a reply within its thread. */
    fun scrollToCommentPosition(layoutManager: RecyclerView.LayoutManager?, parentPosition: Int, childPosition: Int) {
        // The parent position wins when it is 0 or more: (-1, 4) scrolls to 4, and (-1, -1) does
        // not scroll.
        val position = if (parentPosition >= 0) parentPosition else childPosition
        if (position >= 0) layoutManager?.scrollToPosition(position)
        // Cleared whether or not a scroll happened, so each target is used once.
        selectedCommentId = null
    }

    /**
     * isAnonymous must be exactly true; null or false shows the user's name, or "" when it is
     * missing.
     */
    private fun authorName(comment: CommentsModel) = if (comment.isAnonymous == true) getString(R.string.anonymous) else comment.userDetails?.name.orEmpty()

    private inner class CommentsAdapter(private val pinned: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CommentListAdapterListener {
        // Counted from the view model on each call, so notifyDataSetChanged is enough to pick up
        // new data.
        override fun getItemCount() = shownComments(pinned).size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val comment = shownComments(pinned)[position]
            val view = holder.itemView
            val name = authorName(comment)
            view.findViewById<TextView>(R.id.comment_author).text = if (comment.id == bestCommentId) getString(R.string.best_answer_by, name) else name
            // A translation stored under the comment's id replaces the original text.
            view.findViewById<TextView>(R.id.comment_content).text = commentVM.translations[comment.id] ?: comment.content
            // The pinned list never shows replies; the main list shows them only when the
            // binding's isThread is exactly true.
            val replies = if (!pinned && fragmentBinding.isThread == true) comment.replies.orEmpty() else emptyList()
            view.findViewById<TextView>(R.id.comment_replies).apply {
                // One line per reply, such as "↳ Anonymous: thanks", with the translated text used
                // when there is one.
                text = replies.joinToString("\n") { "↳ ${authorName(it)}: ${commentVM.translations[it.id] ?: it.content}" }
                visibility = if (replies.isEmpty()) View.GONE else View.VISIBLE
            }
            view.findViewById<View>(R.id.comment_reply).setOnClickListener { addNewComment(comment, streamId) }
            view.findViewById<TextView>(R.id.comment_pin).apply {
                setText(if (comment.isPinned == true) R.string.unpin else R.string.pin)
                // A null isPinned counts as unpinned, so the tap asks to pin.
                setOnClickListener { commentVM.pin(comment, comment.isPinned != true) }
            }
            view.findViewById<View>(R.id.comment_translate).setOnClickListener { commentVM.requestTranslation(comment) }
            view.findViewById<View>(R.id.comment_best).apply {
                // Shown only when the comment may be chosen and is not already the best answer.
                visibility = if (comment.canMakeAsBestComment == true && comment.id != bestCommentId) View.VISIBLE else View.GONE
                // The row is not marked here; the mark appears once updateBestCommentFromDetail is
                // called.
                setOnClickListener { onCommentFragmentInteractionListener?.onMarkBestComment(comment) }
            }
        }

        override fun onTranslationUpdated(holder: RecyclerView.ViewHolder, childPosition: Int?) {
            // Rebinds the whole row at the holder's current position; childPosition is not used.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}
