/*
 * Adapts a flat list of top-level comments and their replies for an expandable RecyclerView. Each
 * top-level comment is a group and its loaded replies are its children. When loadMoreView is set,
 * it fills one extra group slot at the end of the list. When a row is bound, its reply counts,
 * reply list and fetch-in-progress flag decide whether it shows the view-replies switcher or the
 * reply button. Lookup methods map adapter positions back to comments through getItemPositionInfo,
 * and each row forwards its clicks and long clicks to the touch helper. Set setDefaultProfileImage
 * and themeTextColor before rows are created and bound, because those steps read them.
 */
package com.zoho.creator.ui.report.base.comments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zoho.creator.customviews.customrecyclerview.BaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.customviews.customrecyclerview.expandablerecycler.ExpandableItemPositionInfo
import com.zoho.creator.customviews.customrecyclerview.expandablerecycler.ExpandableRecyclerAdapter
import com.zoho.creator.framework.model.conversation.ZCComment
import com.zoho.creator.framework.model.conversation.ZCCommentContent
import com.zoho.creator.framework.model.conversation.ZCConversation
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCViewUtil

class CommentsAdapter(private val context: Context, list: List<ZCComment>?, private val itemViewClickListener: RecyclerItemTouchEventHelper?) : ExpandableRecyclerAdapter() {

    private val inflater : LayoutInflater
    private val zcComments: MutableList<ZCComment>
    /**
     * A non-null value turns on the load-more row, which adds one group to getGroupCount.
     * onCreateViewHolder dereferences it with !!, so it must stay set while that row can still be
     * created.
     */
    var loadMoreView: View? = null
    /**
     * Colours the view-replies text when a holder is created and the mention spans when a
     * comment's text is first built. Because getCommentText caches that text, changing this value
     * later does not recolour text that was already built.
     */
    var themeTextColor = Color.BLACK
    /**
     * Used as the Glide placeholder for profile images. It stays null until setDefaultProfileImage
     * is called.
     */
    private var defaultProfileDrawable : RoundedBitmapDrawable? = null
    /**
     * When true, the reply button is hidden on top-level comments as well. Reply rows never show
     * it.
     */
    var isReadOnly : Boolean = false

    init {
        inflater = LayoutInflater.from(context)
        zcComments = mutableListOf()
        // The initial list is added without notifying, because no observer is attached yet during
        // construction.
        addComments(list, false)
    }

    fun setDefaultProfileImage(bitmap: Bitmap) {
        // Turns the bitmap into an anti-aliased circular drawable, to match the circleCrop applied
        // to the loaded profile images.
        defaultProfileDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply {
            setAntiAlias(true)
            isCircular = true
        }
    }

    /**
     * A null list is ignored. Otherwise the comments are appended as new groups, and
     * notifyDataChanges is called only when notifyChanges is true.
     */
    fun addComments(list: List<ZCComment>?, notifyChanges: Boolean) {
        if (list != null) {
            zcComments.addAll(list)
            if (notifyChanges) {
                notifyDataChanges()
            }
        }
    }

    fun addComment(zcComment: ZCComment, notifyChanges: Boolean) {
        // The item count is read before adding. With load-more enabled, the last item is the
        // load-more row, so the new comment is announced just before it. For example, 5 items with
        // load-more at 4 notifies an insert at 4, while 5 items without load-more notifies an
        // insert at 5.
        val itemCount = itemCount
        zcComments.add(zcComment)
        if (notifyChanges) {
            if (isLoadMoreEnabled()) {
                notifyItemInserted(itemCount - 1)
            } else {
                notifyItemInserted(itemCount)
            }
        }
    }

    override fun getGroupCount(): Int {
        // There is one group per comment, plus one for the load-more row.
        return zcComments.size + (if (loadMoreView != null) 1 else 0)
    }

    override fun getChildCount(groupPosition: Int): Int {
        // The child count is the comment's repliesCount. The load-more group and any out-of-range
        // position have no children.
        return if (groupPosition >= 0 && groupPosition < zcComments.size) {
            val comment = zcComments[groupPosition]
            comment.repliesCount
        } else {
            0;
        }
    }

    override fun getParentViewType(position: Int, viewType: Int): Int {
        // When load-more is enabled, the final adapter position always gets the load-more view
        // type, whatever the superclass would assign.
        return if (isLoadMoreEnabled() && position == itemCount - 1) {
            VIEW_TYPE_LOAD_MORE;
        } else {
            super.getParentViewType(position, viewType);
        }
    }

    override fun isExpanded(groupPosition: Int): Boolean {
        if (groupPosition >= 0 && groupPosition < zcComments.size) {
            val comment = zcComments[groupPosition]
            // With expanded-by-default on, a group counts as expanded once repliesCount is
            // positive. Otherwise it counts as expanded only if its replies list is non-null and
            // non-empty.
            if (isGroupExpandedByDefault) {
                return comment.repliesCount > 0;
            } else {
                return comment.replies?.isNotEmpty() ?: false
            }
        }
        // Positions outside the comment list are reported as expanded
        return true;
    }

    /**
     * Expansion is derived from the comment data in isExpanded, so requests to change it are
     * ignored and reported as not applied.
     */
    override fun setExpanded(groupPosition: Int, expanded: Boolean): Boolean {
        return false;
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Parent and child rows share one layout. getCommentItemViewHolder indents child rows.
            VIEW_TYPE_PARENT, VIEW_TYPE_CHILD -> {
                getCommentItemViewHolder(group, viewType)
            }
            VIEW_TYPE_LOAD_MORE -> {
                BaseViewHolder(loadMoreView!!)
            }
            else -> {
                // An unknown view type gets an empty View, so creation never fails.
                BaseViewHolder(View(context))
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, positionInfo: ExpandableItemPositionInfo) {
        // Only comment rows are bound. The load-more view is used as it is.
        when (positionInfo.viewType) {
            VIEW_TYPE_PARENT, VIEW_TYPE_CHILD -> {
                if (viewHolder !is CommentItemViewHolder) {
                    return;
                }
                val parentComment: ZCComment? = getParentCommentFromList(positionInfo.groupPosition)
                val zcComment: ZCComment
                // A child row reads its reply by childPosition from the parent's replies, which
                // must be non-null for that row. A parent row whose group has no comment, such as
                // an out-of-range position, is skipped.
                zcComment = if (positionInfo.viewType == VIEW_TYPE_CHILD && parentComment != null) {
                    parentComment.replies!![positionInfo.childPosition]
                } else {
                    parentComment ?: return
                }
                val profileSize = context.resources.getDimension(R.dimen.comment_item_profile_size).toInt()
                // Drives the selected-state background set up in getReplySelectionDrawable.
                viewHolder.itemView.isSelected = zcComment.isSelected
                // A userId that does not parse as a Long falls back to -1 for the profile image
                // URL.
                ZCBaseUtilKt.getGlideRequestManager(context).load(ZCBaseUtilKt.getGlideUrl(ZOHOCreator.getUserProfileImageURL(zcComment.author.userId.toLongOrNull() ?: -1L), null)).placeholder(defaultProfileDrawable)
                        .apply(RequestOptions().override(profileSize).centerCrop().circleCrop()).into(viewHolder.profile)
                viewHolder.displayName.text = zcComment.author.displayName
                viewHolder.commentText.text = getCommentText(zcComment.content)
                viewHolder.dateView.text = zcComment.createdDate
                val replyComment = ZCConversation.isReplyComment(zcComment)
                if (replyComment) {
                    val isLastChild: Boolean
                    // When group info exists, the row is the last reply if it sits at the group's
                    // last child position. Otherwise childPosition is compared with repliesCount -
                    // 1, so with 3 replies, child 2 is last.
                    if (positionInfo.groupInfo != null) {
                        isLastChild = positionInfo.adapterPosition == positionInfo.groupInfo!!.lastChildAdapterPosition
                    } else {
                        isLastChild = parentComment!!.replies != null && positionInfo.childPosition == parentComment.repliesCount - 1
                    }
                    if (isLastChild) {
                        // Only the last reply offers "view more replies". It does so when the
                        // parent reports more replies, or when nothing has been fetched yet and
                        // repliesCount differs from a positive total. For example, repliesCount 1,
                        // totalRepliesCount 4 and fetchedRepliesCount 0 makes the condition true.
                        if (parentComment!!.hasMoreReplies() || (parentComment.fetchedRepliesCount == 0 && parentComment.repliesCount != parentComment.totalRepliesCount && parentComment.totalRepliesCount > 0)) {
                            viewHolder.replyBtnViewSwitcher.visibility = View.VISIBLE
                            viewHolder.viewReplyBtn.text = context.getString(R.string.recordsummary_comment_viewmorereplies)
                            // The switcher shows its second child while the parent's reply fetch
                            // is in progress, and the button otherwise.
                            if (parentComment.isReplyFetchOnProgress) {
                                viewHolder.replyBtnViewSwitcher.displayedChild = 1
                            } else {
                                viewHolder.replyBtnViewSwitcher.displayedChild = 0
                            }
                        } else {
                            viewHolder.replyBtnViewSwitcher.visibility = View.GONE
                        }
                    } else {
                        viewHolder.replyBtnViewSwitcher.visibility = View.GONE
                    }
                } else if (positionInfo.groupInfo == null) {
                    if (parentComment!!.totalRepliesCount > 0 && parentComment.fetchedRepliesCount == 0) {
                        viewHolder.replyBtnViewSwitcher.visibility = View.VISIBLE
                        if (zcComment.totalRepliesCount == 1) {
                            viewHolder.viewReplyBtn.text = zcComment.totalRepliesCount.toString() + " " + context.getString(R.string.recordsummary_comment_replylabel)
                        } else if (zcComment.totalRepliesCount > 1) {
                            viewHolder.viewReplyBtn.text = zcComment.totalRepliesCount.toString() + " " + context.getString(R.string.recordsummary_comment_replieslabel)
                        }
                        if (zcComment.isReplyFetchOnProgress) {
                            viewHolder.replyBtnViewSwitcher.displayedChild = 1
                        } else {
                            viewHolder.replyBtnViewSwitcher.displayedChild = 0
                        }
                    } else {
                        viewHolder.replyBtnViewSwitcher.visibility = View.GONE
                    }
                } else {
                    viewHolder.replyBtnViewSwitcher.visibility = View.GONE
                }
                // The reply button appears only on top-level comments, and only when the adapter
                // is not read-only.
                if (!isReadOnly && !replyComment) {
                    viewHolder.replyBtn.visibility = View.VISIBLE
                } else {
                    viewHolder.replyBtn.visibility = View.GONE
                }
            }
        }
    }

    private fun getCommentItemViewHolder(group: ViewGroup, viewType: Int): CommentItemViewHolder {
        val itemView = inflater.inflate(R.layout.comment_layout, group, false)
        val layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        // Child rows are indented by the profile image size plus its right margin.
        if (viewType == VIEW_TYPE_CHILD) {
            val extraLeftPadding = context.resources.getDimension(R.dimen.comment_item_profile_size) + context.resources.getDimension(R.dimen.comment_item_profile_right_margin)
            itemView.setPaddingRelative(extraLeftPadding.toInt(), 0, 0, 0)
        }
        // Explicit layout params make every row fill the width and wrap its height, whatever the
        // inflated layout root specifies.
        itemView.layoutParams = layoutParams
        val viewHolder = CommentItemViewHolder(itemView, itemViewClickListener)
        viewHolder.replyBtn.background = ZCViewUtil.getCircleSelector(ContextCompat.getColor(context, R.color.black_ripple_color), true, null)
        viewHolder.viewReplyBtn.background = ZCViewUtil.getRoundedSelector(ContextCompat.getColor(context, R.color.black_ripple_color), ZCBaseUtil.dp2px(1, context), null)
        viewHolder.viewReplyBtn.setTextColor(themeTextColor)
        viewHolder.itemView.background = getReplySelectionDrawable()
        return viewHolder
    }

    /**
     * Only the selected state has a drawable, so rows that are not selected draw no background.
     */
    private fun getReplySelectionDrawable(): Drawable {
        val background = StateListDrawable()
        background.addState(intArrayOf(android.R.attr.state_selected),
                ColorDrawable(ContextCompat.getColor(context, R.color.comment_reply_selection_color)))
        return background
    }

    /**
     * Holds one comment row's views and forwards its clicks and long clicks to the shared touch
     * helper.
     */
    private class CommentItemViewHolder(itemView: View, private val helper: RecyclerItemTouchEventHelper?) : CustomBaseViewHolderWithoutSwipe(itemView), View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

        val profile: ImageView = itemView.findViewById(R.id.profile_image)
        val displayName: TextView = itemView.findViewById(R.id.displayname)
        val commentText: TextView = itemView.findViewById(R.id.comment)
        val dateView: TextView = itemView.findViewById(R.id.comment_date)
        val replyBtn: TextView = itemView.findViewById(R.id.reply_btn)
        val viewReplyBtn: TextView = itemView.findViewById(R.id.view_reply_btn)
        val replyBtnViewSwitcher: ViewSwitcher = itemView.findViewById(R.id.reply_btn_viewswitcher)
        /**
         * Holds the coordinates of the latest touch-down on the row, in the row's own coordinates.
         * onLongClick passes them to the helper.
         */
        private val touchPoint = PointF()

        init {
            replyBtn.setOnClickListener(this)
            viewReplyBtn.setOnClickListener(this)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            itemView.setOnTouchListener(this)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if(event.actionMasked == MotionEvent.ACTION_DOWN) {
                touchPoint.set(event.x, event.y)
            }
            return false;
        }

        override fun onClick(v: View) {
            // This one handler serves the reply button, the view-replies button and the whole row.
            // The helper tells them apart by the view it receives.
            helper?.onItemClick(v, adapterPosition, layoutPosition, this);
        }

        override fun onLongClick(v: View): Boolean {
            // Without a helper, a long press is left unconsumed.
            if(helper == null) {
                return false;
            }
            return helper.onItemLongClick(v, adapterPosition, this, touchPoint)
        }
    }

    private fun getCommentText(content: ZCCommentContent?): CharSequence? {
        // Null content shows as empty text. Otherwise the styled text is built once and cached in
        // content.displayValue, and later binds reuse it.
        if (content == null) {
            return "";
        } else if (content.displayValue == null) {
            val spannable = SpannableStringBuilder(content.value)
            if (content.mentions != null && !content.mentions!!.isEmpty()) {
                for (mention in content.mentions!!) {
                    // A mention is styled only if it lies fully inside the text. For example, a
                    // mention at offset 6 with length 5 in a 10-character value ends at 11 and is
                    // skipped.
                    if (mention.offset >= 0 && mention.offset + mention.length <= spannable.length) {
                        spannable.setSpan(MentionSpan(mention.user, themeTextColor), mention.offset, mention.offset + mention.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            // Line-break tags in forms such as <br>, <br/> and <br /> become newlines, after the
            // mention spans are applied.
            ZCViewUtil.replaceRegex(spannable, "<br ?\\/?>", "\n")
            content.displayValue = spannable
        }
        return content.displayValue
    }

    /**
     * Returns the group's top-level comment even when the position is a reply row.
     */
    fun getParentComment(position: Int): ZCComment? {
        return getComment(getItemPositionInfo(position), true)
    }

    /**
     * Returns the reply for a child row and the top-level comment for a parent row.
     */
    fun getComment(position: Int): ZCComment? {
        return getComment(getItemPositionInfo(position), false)
    }

    private fun getComment(positionInfo: ExpandableItemPositionInfo, isParent: Boolean): ZCComment? {
        // The load-more row and any out-of-range group give null.
        val parentComment = getParentCommentFromList(positionInfo.groupPosition) ?: return null
        return if (isParent || positionInfo.viewType == VIEW_TYPE_PARENT) parentComment else parentComment.getReplyAt(positionInfo.childPosition)
    }

    fun getParentCommentFromList(position: Int): ZCComment? {
        return if (position in zcComments.indices) zcComments[position] else null
    }

    /**
     * Equals the parent margin plus the child indentation applied in getCommentItemViewHolder.
     */
    fun getChildCommentLeftMargin(): Int {
        return (context.resources.getDimension(R.dimen.comment_item_left_margin)
                +context.resources.getDimension(R.dimen.comment_item_profile_size) +
                context.resources.getDimension(R.dimen.comment_item_profile_right_margin)).toInt();
    }

    fun getParentCommentLeftMargin(): Int {
        return (context.resources.getDimension(R.dimen.comment_item_left_margin)).toInt();
    }

    /**
     * An out-of-range index is ignored. No change notification is sent, so the caller must notify
     * the adapter.
     */
    fun removeCommentAt(position: Int) {
        if (position in zcComments.indices) {
            zcComments.removeAt(position)
        }
    }

    fun getParentCommentAdapterPosition(zcComment: ZCComment): Int {
        // Finds the comment by indexOf, so matching follows ZCComment's equals. An unknown comment
        // gives -1, which equals RecyclerView.NO_POSITION.
        val index = zcComments.indexOf(zcComment)
        return if (index != -1) getVisibleItemCountTillGroupIndex(index) else -1
    }

    fun getLastChildAdapterPosition(parentComment: ZCComment): Int {
        return getLastChildAdapterPosition(getParentCommentAdapterPosition(parentComment))
    }

    /**
     * For a group with group info, returns its last child's adapter position. Otherwise returns
     * the parent row's own position. NO_POSITION passes straight through.
     */
    fun getLastChildAdapterPosition(parentPosition: Int): Int {
        if (parentPosition != RecyclerView.NO_POSITION) {
            val positionInfo = getItemPositionInfo(parentPosition)
            if (positionInfo.groupInfo != null) {
                return positionInfo.groupInfo!!.lastChildAdapterPosition
            } else {
                return positionInfo.adapterPosition;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    fun isLoadMoreEnabled(): Boolean {
        return loadMoreView != null
    }

    /**
     * Expands the group that contains the given adapter position once its replies have arrived.
     */
    internal fun expandGroupOnRepliesLoaded(adapterPosition: Int) {
        expandGroup(getItemPositionInfo(adapterPosition))
    }

    companion object {
        private const val VIEW_TYPE_PARENT = 1
        private const val VIEW_TYPE_CHILD = 2
        /**
         * These values must stay distinct from each other, because getParentViewType and
         * onCreateViewHolder branch on them.
         */
        private const val VIEW_TYPE_LOAD_MORE = 2200
    }

}
