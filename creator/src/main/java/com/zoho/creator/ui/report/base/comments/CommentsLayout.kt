/*
 * Shows a record's comment thread as a vertical view: a recycler list of comments and replies
 * above an input box that supports @mentions and replying to a chosen comment. User actions such
 * as posting, replying, paging, fetching replies, deleting and mention lookups are handed to
 * dataHelper. Results come back through addComments, onCommentAdded, onCommentDeleted and
 * onUserSuggestionsFetched, which update the adapter and restore the input. zcConversation and
 * dataHelper are lateinit, so both must be assigned before any of those callbacks or taps run.
 * State shared across calls includes the reply target, the load-more gate and the map of deletions
 * awaiting a result. The mention suggestions panel is created lazily and positioned by hand above
 * the input.
 */
package com.zoho.creator.ui.report.base.comments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.LongSparseArray
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.zoho.creator.customviews.EndAlignLayout
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.customviews.customrecyclerview.expandablerecycler.ExpandableItemPositionInfo
import com.zoho.creator.framework.model.conversation.ZCComment
import com.zoho.creator.framework.model.conversation.ZCCommentContent
import com.zoho.creator.framework.model.conversation.ZCCommentMention
import com.zoho.creator.framework.model.conversation.ZCConversation
import com.zoho.creator.framework.model.conversation.ZCUser
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.report.base.ListPopUpWindow
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.RecyclerViewItemDecoration
import com.zoho.creator.ui.report.base.ZCViewUtil

import kotlin.math.min

/**
 * The class implements the click, item-touch and mention-helper callbacks itself, so the comments
 * adapter, the users adapter and the mention edit text all call back into this one object.
 * defStyleAttr defaults to -1 when not given.
 */
class CommentsLayout constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : EndAlignLayout(context, attrs, defStyleAttr), View.OnClickListener, RecyclerItemTouchEventHelper,
    MentionsEditText.MentionHelper {

    /**
     * Read for totalCommentsCount and displayType; it must be set before addComments,
     * onCommentAdded or onCommentDeleted runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var zcConversation: ZCConversation
    /**
     * Gates scroll-triggered paging. onLoadMore sets it to true while a page request is in flight,
     * and addComments resets it to !hasMore, so it stays true once there are no more pages.
     */
    private var isLoadMoreHandled: Boolean = false

    /**
     * Receives every network request made here; it is expected to report back through the public
     * callbacks of this class.
     */
    internal lateinit var dataHelper : CommentsDataHelper

    private lateinit var noCommentsTextView: ZCCustomTextView
    private lateinit var commentsRecyclerView: CustomRecyclerView
    private lateinit var commentsAdapter : CommentsAdapter
    private lateinit var commentAddButton: ZCCustomTextView
    lateinit var commentInputContainer: EndAlignLayout
    private lateinit var commentInput: MentionsEditText
    private lateinit var commentAddButtonViewSwitcher: ViewSwitcher
    private lateinit var replyNotificationContainer: ViewGroup
    private lateinit var replyCloseIcon: View
    private lateinit var replyNotificationTextview: ZCCustomTextView

    /**
     * The comment being replied to, or null for a new top-level comment. While it is set,
     * long-press menus are blocked; finishReplyAction clears it.
     */
    private var selectedCommentForReply: ZCComment? = null

    private lateinit var commentItemDecoration : CommentsItemDecoration
    internal lateinit var commentInputLayout: LinearLayout
    /**
     * Null until the first showSuggestions call inflates it. After that it is a child of this
     * layout that onMeasure and onLayout size and place by hand.
     */
    internal var suggestionsLayout: ViewGroup? = null
    private var suggestionsContainer: ViewGroup? = null
    private var suggestionsRecyclerView: RecyclerView? = null
    private var suggestionLoader: View? = null
    /**
     * The suggestions panel's bottom edge is aligned to this view's top, and the onboarding
     * tooltip is shown against it.
     */
    private lateinit var suggestionsAnchorView : View

    private lateinit var mLayoutManager : LinearLayoutManager
    private lateinit var mContext: Context

    /**
     * Built on first use. Passing this as the touch helper routes taps on suggested users to
     * onItemClick.
     */
    private val suggestionsAdapter : UsersAdapter by lazy {
        val adapter = UsersAdapter(mContext,null,this)
        adapter.setDefaultProfileImage(BitmapFactory.decodeResource(mContext.resources, R.drawable.profile_pic))
        adapter
    }

    /**
     * Maps a comment id to the position info captured when its long-press menu opened.
     * onCommentDeleted needs that info to know which adapter rows to remove once the server
     * answers.
     */
    private val pendingDeletions = LongSparseArray<ExpandableItemPositionInfo>(0)
    private var isReadOnlyComments = false

    private val mInputManager : InputMethodManager by lazy {
        mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Spinner drawn inside the add button's view switcher (child 1) while a post is pending. It is
     * started in onClick and stopped in onCommentAdded.
     */
    private val addCommentLoaderDrawable : CircularProgressDrawable by lazy {
        val circularProgressDrawable = CircularProgressDrawable(mContext)
        circularProgressDrawable.setStrokeWidth(ZCBaseUtil.dp2px(1.8f, mContext).toFloat())
        circularProgressDrawable.setColorSchemeColors(ZCBaseUtilKt.getColorOnAppThemeColor(mContext))
        circularProgressDrawable
    }

    /**
     * Footer for paging, inflated against the list so it gets list-compatible params. Child 0 is
     * shown while loading and child 1 is the retry state. Retry only re-runs onLoadMore when the
     * network is available; otherwise it shows the offline toast and keeps the retry state.
     */
    private val commentsLoadMoreView: ViewSwitcher by lazy {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.footer_loadmore_viewswitcher, commentsRecyclerView, false)
        val loadMoreViewSwitcher = view as ViewSwitcher
        loadMoreViewSwitcher.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The retry click first calls onLoadMore and then forces child 0. When online, onLoadMore
        // already sets child 0 itself.
        loadMoreViewSwitcher.findViewById<View>(R.id.retryLayout).setOnClickListener {
            if (ZCBaseUtil.isNetworkAvailable(mContext)) {
                onLoadMore(commentsRecyclerView)
                loadMoreViewSwitcher.displayedChild = 0
            } else {
                showNetworkErrorToast()
            }
        }
        loadMoreViewSwitcher
    }

    /**
     * Slides the suggestions container down out of view. The 0f,0f values are placeholders,
     * because hideSuggestions sets the target and real values before each start. What happens at
     * the end is handled by SuggestionHideAnimatorListener.
     */
    private val suggestionHideAnimator : ObjectAnimator by lazy {
        val objectAnimator = ObjectAnimator.ofFloat(suggestionsContainer,"translationY",0f,0f)
        objectAnimator.duration = 250
        objectAnimator.interpolator = AccelerateInterpolator()
        objectAnimator.addListener(SuggestionHideAnimatorListener(this))
        objectAnimator
    }

    /**
     * Slides the container back to translationY 0 after a 100 ms delay. showSuggestions sets its
     * target and start value before each run.
     */
    private val suggestionShowAnimator : ObjectAnimator by lazy {
        val objectAnimator = ObjectAnimator.ofFloat(suggestionsContainer,"translationY",0f,0f)
        objectAnimator.duration = 250
        objectAnimator.interpolator = DecelerateInterpolator()
        objectAnimator.startDelay = 100L
        objectAnimator
    }

    /**
     * Animates the container's top edge when its height changes, so a growing or shrinking list
     * eases into place. Values are set in the layout-change listener.
     */
    private val suggestionChangeAnimator : ObjectAnimator by lazy {
        val objectAnimator = ObjectAnimator.ofInt(suggestionsContainer,"top",0,0)
        objectAnimator.duration = 200
        objectAnimator.interpolator = DecelerateInterpolator()
        objectAnimator
    }

    /**
     * Runs for the primary constructor. The secondary constructor delegates to it, so setup
     * happens exactly once.
     */
    init {
        init(context)
    }

    /**
     * Kotlin default arguments don't produce Java overloads, so this explicit two-argument form is
     * the one XML inflation can call.
     */
    constructor(context : Context , attrs : AttributeSet?) : this(context,attrs,-1)

    override fun onClick(v: View) {
        when (v.id) {
            R.id.add_comment_btn_container -> {
                val commentSpannable = commentInput.text

                // The lambda treats every character up to and including space as whitespace. Input
                // that is empty or only whitespace is never posted.
                if(commentSpannable.toString().trim { it <= ' ' }.isEmpty()){
                    return
                }

                // The input is disabled while a post is pending, so further taps are ignored.
                if(!commentInput.isEnabled){
                    return
                }

                // The click listener sits on the switcher, while this briefly disables only the
                // inner button view for 500 ms.
                disableFakeClick(commentAddButton)
                // Content and mention spans are read before the input is disabled, while the text
                // is unchanged.
                val commentContent = getCommentContent(commentSpannable)

                // These three steps are undone only in onCommentAdded. If dataHelper never calls
                // it back, the input stays disabled and the spinner keeps running.
                commentInput.isEnabled = false
                commentAddButtonViewSwitcher.displayedChild = 1
                addCommentLoaderDrawable.start()

                hideSuggestions()

                // A null reply target makes this a top-level comment; otherwise the new comment is
                // a reply to selectedCommentForReply.
                dataHelper.postComment( commentContent, selectedCommentForReply)

            }

            R.id.reply_notification_close_icon -> {
                // Animates the reply banner away and redraws the previously selected comment so
                // its highlight clears.
                finishReplyAction(true, true)
            }

        }
    }

    private fun init(context: Context) {
        mContext = context
        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // calls below resolve against them.
        LayoutInflater.from(mContext).inflate(R.layout.comments_layout, this, true)
        orientation = VERTICAL
        isFocusable = true
        isFocusableInTouchMode = true
        // Initialize the layout manager and other necessary components
        noCommentsTextView = findViewById(R.id.no_comments_view)
        commentsRecyclerView = findViewById(R.id.comments_recyclerview)
        mLayoutManager = LinearLayoutManager(mContext)

        commentInputLayout = findViewById(R.id.comment_input_layout)
        commentInputContainer = findViewById(R.id.comment_input_container)
        commentInput = findViewById(R.id.comment_input_edittext)
        suggestionsAnchorView = findViewById(R.id.dummy_anchor_view)
        commentAddButton = findViewById(R.id.add_comment_btn)
        commentAddButtonViewSwitcher = findViewById(R.id.add_comment_btn_container)
        replyNotificationContainer = findViewById(R.id.reply_notification_container)
        replyCloseIcon = replyNotificationContainer.findViewById(R.id.reply_notification_close_icon)
        replyNotificationTextview = replyNotificationContainer.findViewById(R.id.reply_notification)

        commentsAdapter = CommentsAdapter(mContext, null, this)
        commentsAdapter.themeTextColor = ZCBaseUtilKt.getThemeTextColor(mContext)
        commentsAdapter.setDefaultProfileImage(BitmapFactory.decodeResource(mContext.resources, R.drawable.profile_pic))

        val dividerDrawable = ZCViewUtil.getDividerDrawable(ContextCompat.getColor(mContext,R.color.comment_divider_color),-1)
        commentItemDecoration = CommentsItemDecoration(commentsAdapter,mContext,dividerDrawable)

        commentsRecyclerView.setLayoutManager(mLayoutManager)
        commentsRecyclerView.setNestedScrollingEnabled(false)
        // Change animations are turned off, so the many notifyItemChanged calls here redraw rows
        // in place without a cross-fade. Removals animate over 200 ms.
        commentsRecyclerView.itemAnimator?.removeDuration = 200
        (commentsRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        commentsRecyclerView.addItemDecoration(commentItemDecoration)
        commentsRecyclerView.setAdapter(commentsAdapter)

        // Paging fires when the last visible position reaches the final two adapter items. For
        // example, with itemCount 22 a last visible position of 20 triggers it. isLoadMoreHandled
        // prevents repeat requests while one is pending.
        commentsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if(!isLoadMoreHandled){
                    if (commentsAdapter.itemCount - 2 <= mLayoutManager.findLastVisibleItemPosition()) {
                        onLoadMore(recyclerView)
                    }
                }
            }
        })

        // Lets the edit text call showSuggestions and hideSuggestions on this layout.
        commentInput.setMentionHelper(this)
        commentInput.setBackKeyListener(object : MentionsEditText.BackKeyListener{
            // Back in the edit text only drops focus; onKeyDown does the same when the event
            // reaches this layout.
            override fun onBackKeyPressed() {
                commentInput.clearFocus()
            }
        })
        configureTextChangeListenerForComment(commentInput)

        // In right-to-left layouts the send glyph is flipped so it points the other way.
        if(ZCBaseUtil.isRTL(commentAddButton)){
            commentAddButton.rotation = 180f
        }

        // A circular ripple drawn over an oval filled with the theme color.
        val circleSelector = ZCViewUtil.getCircleSelector(ContextCompat.getColor(mContext,R.color.white_ripple_color),true,
            ZCViewUtil.getGradientDrawable(ZCBaseUtil.getThemeColor(mContext),GradientDrawable.OVAL,-1))

        commentAddButtonViewSwitcher.background = circleSelector
        commentAddButtonViewSwitcher.setOnClickListener(this)
        // The switcher starts out enabled, so passing false here counts as a change and applies
        // the dimmed 0.4 alpha.
        updateEnableStateOfAddButton(false)

        findViewById<View>(R.id.add_comment_loader).background = addCommentLoaderDrawable

        replyCloseIcon.setOnClickListener(this)

    }

    /**
     * Shows a one-off tooltip about mentions, anchored to the suggestions anchor view. It is
     * posted 500 ms later on the input layout. The x offset is the device's large size, positive
     * for right-to-left and negative otherwise, with the arrow and max offsets given in dp.
     */
    fun showMentionOnBoardingMsg(){
        commentInputLayout.postDelayed({
            val tooltipInstance = ZCViewUtil.getTooltipInstance(mContext,
                mContext.resources.getString(R.string.recordsummary_comment_mention_onboardingmsg), null)

            if(ZCBaseUtil.isRTL(mContext)){
                tooltipInstance.setXOffset(ZCBaseUtil.getDeviceLargeSize(mContext))
            } else{
                tooltipInstance.setXOffset(-ZCBaseUtil.getDeviceLargeSize(mContext))
            }

            tooltipInstance.setyOffset(ZCBaseUtil.dp2px(2,mContext))
            tooltipInstance.setMaxXOffset(ZCBaseUtil.dp2px(10,mContext))
            tooltipInstance.setTooltipColor(ContextCompat.getColor(mContext,R.color.comment_onboarding_tooltip_color))
            tooltipInstance.setShadowColor(ContextCompat.getColor(mContext,R.color.tooltip_shadow_color))
            tooltipInstance.setTooltipArrowMinOffsets(ZCBaseUtil.dp2px(8,mContext),0)

            tooltipInstance.show(findViewById<View>(R.id.dummy_anchor_view))
        },500)

    }

    /**
     * After the normal pass, the suggestions panel is measured again with the input layout's
     * height counted as used. This keeps its height within the space above the input.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        suggestionsLayout?.let {
            val commentInputHeight = commentInputLayout.measuredHeight
            measureChildWithMargins(it,widthMeasureSpec,0,heightMeasureSpec,commentInputHeight)
        }
    }

    /**
     * Overrides wherever the parent put the panel: its bottom is pinned to the anchor's top, so it
     * floats over the list. For example, with the anchor top at 1200 and a measured height of 400,
     * it occupies 800 to 1200. It is skipped while the panel is not VISIBLE.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        suggestionsLayout?.let {
            if (it.visibility != View.VISIBLE) {
                return@let
            }
            val layoutParams = it.layoutParams as LayoutParams
            val bottom = suggestionsAnchorView.top
            val leftOffset = paddingLeft + layoutParams.leftMargin
            it.layout(leftOffset, bottom - it.measuredHeight,
                leftOffset + it.measuredWidth, bottom)
        }
    }

    /**
     * Read-only mode hides the input and anchor, and tells the adapter. It also makes long-press
     * copy the text directly instead of opening the copy/delete menu.
     */
    fun setReadOnlyComments(value : Boolean){
        isReadOnlyComments = value
        commentsAdapter.isReadOnly = value

        if(value){
            commentInputLayout.visibility = GONE
            suggestionsAnchorView.visibility = GONE
        } else{
            commentInputLayout.visibility = VISIBLE
            suggestionsAnchorView.visibility = VISIBLE
        }
    }

    private fun configureTextChangeListenerForComment(commentEdittext : ZCCustomEditText){
        commentEdittext.addTextChangedListener(CommentTextWatcher(commentEdittext,this))
    }

    /**
     * Does nothing unless the state actually changes. Enabled shows full opacity and disabled
     * shows 0.4 alpha; the text color is reapplied either way.
     */
    internal fun updateEnableStateOfAddButton(newState : Boolean){
        if(newState != commentAddButtonViewSwitcher.isEnabled){
            commentAddButton.setTextColor(ZCBaseUtilKt.getColorOnAppThemeColor(mContext))
            commentAddButtonViewSwitcher.isEnabled = newState

            when (newState) {
                true -> {
                    commentAddButton.alpha = 1f
                }

                else -> {
                    commentAddButton.alpha = 0.4f
                }
            }
        }
    }

    private fun getCommentContent(commentText : Spannable) : ZCCommentContent {
        val content = commentText.toString()
        val commentContent = ZCCommentContent(content)

        val spans = commentText.getSpans(0,commentText.length,MentionSpan::class.java)
        if(spans.isNotEmpty()){
            val mentions = ArrayList<ZCCommentMention>()
            for(span in spans){
                val spanStart = commentText.getSpanStart(span)
                val spanEnd = commentText.getSpanEnd(span)
                mentions.add(ZCCommentMention(span.getMentionedUser(),spanStart,spanEnd - spanStart))
            }
            commentContent.setMentions(mentions)
        }

        return commentContent
    }

    /**
     * Disables the view for 500 ms so a quick second tap can't register.
     */
    private fun disableFakeClick(addBtn : View){
        addBtn.isEnabled = false
        addBtn.postDelayed({addBtn.isEnabled = true},500)
    }

    /**
     * Hides the reply banner, clears the reply target and returns the adapter position of that
     * comment's parent row, or -1 if nothing was selected or the row isn't found. When
     * changeCommentState is false the caller is responsible for redrawing that row.
     */
    private fun finishReplyAction(withAnim : Boolean , changeCommentState : Boolean) : Int{
        if(replyNotificationContainer.visibility != View.GONE){
            changeVisibilityOfReplyNotification(View.GONE,withAnim)

        }

        var selectedCommentPosition = -1
        selectedCommentForReply?.let {
            it.isSelected = false
            selectedCommentPosition = commentsAdapter.getParentCommentAdapterPosition(it)
            if(changeCommentState && selectedCommentPosition != -1){
                commentsAdapter.notifyItemChanged(selectedCommentPosition)
            }
            selectedCommentForReply = null
        }

        return selectedCommentPosition
    }

    /**
     * A single entry point for taps from both the comments list and the suggestions list; the
     * tapped view's id picks the action.
     */
    override fun onItemClick(view: View, position: Int, viewType: Int, viewHolder: RecyclerView.ViewHolder) {
        when (view.id) {
            R.id.view_reply_btn -> {
                if(!ZCBaseUtil.isNetworkAvailable(mContext)){
                    showNetworkErrorToast()
                    return
                }

                // Marks the parent as fetching and redraws it before the request, so its row can
                // show progress. addComments clears the flag when the replies arrive.
                val parentComment = commentsAdapter.getParentComment(position)
                parentComment?.let {
                    it.isReplyFetchOnProgress = true
                    commentsAdapter.notifyItemChanged(position)
                    // The second argument is true only when the parent reports more than zero
                    // replies.
                    dataHelper.loadComments(it,it.repliesCount > 0)
                }
            }
            R.id.reply_btn -> {
                doReplyToComment(position,commentsAdapter.getComment(position))
            }

            R.id.suggestions_user_item_layout -> {
                suggestionsAdapter.getUser(position)?.let {
                    val userName = it.displayName
                    // Inserts the user's display name at the cursor, wrapped in a MentionSpan
                    // tinted with the theme text color. getCommentContent later turns this span
                    // back into a mention.
                    commentInput.insertMentionAtCursor(userName, MentionSpan(it,ZCBaseUtilKt.getThemeTextColor(mContext)))
                }
            }

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun doReplyToComment(adapterPosition : Int,zcComment: ZCComment?){

        if(selectedCommentForReply != null){
            where@ if(selectedCommentForReply == zcComment){
                return
            } else{
                selectedCommentForReply?.isSelected = false
                selectedCommentForReply = null
            }
        }

        zcComment ?: return

        selectedCommentForReply = zcComment

        // Builds the banner text as the "replying to" label, a space, and the author's display
        // name.
        val repliedUserText = mContext.resources.getString(R.string.recordsummary_comment_replyingto) +
                ' ' + zcComment!!.author!!.displayName

        replyNotificationTextview.text = repliedUserText

        if(!commentInput.hasFocus()){
            commentInput.requestFocus()
        }

        // Focus is requested before asking for the keyboard, because showSoftInput acts on the
        // focused view.
        changeKeyboardVisibility(commentInput,true)

        // The banner, highlight and scroll run 150 ms later. The highlight uses whatever
        // selectedCommentForReply is at that moment, so if the reply was cancelled in between,
        // nothing gets selected.
        commentInputLayout.postDelayed({
            if(replyNotificationContainer.visibility != VISIBLE){
                changeVisibilityOfReplyNotification(View.VISIBLE,true)
            }
            selectedCommentForReply?.isSelected = true
            commentsAdapter.notifyDataSetChanged()
            commentsRecyclerView.smoothScrollToPosition(adapterPosition)
        },150)
    }

    /**
     * Shows or hides the reply banner by animating its layout height over 175 ms. Calls that
     * request the visibility it already has are ignored.
     */
    private fun changeVisibilityOfReplyNotification(visibility : Int,withAnimation : Boolean){
        if(replyNotificationContainer.visibility == visibility){
            return
        }

        if(!withAnimation){
            replyNotificationContainer.visibility = visibility
            return
        }

        val animator = ValueAnimator()
        animator.duration = 175
        animator.addUpdateListener {
            val layoutParams = replyNotificationContainer.layoutParams
            layoutParams.height = it.animatedValue as Int
            replyNotificationContainer.requestLayout()
        }

        if(visibility == View.GONE){
            animator.interpolator = AccelerateInterpolator()
            // Collapses from the current height to 0.
            animator.setIntValues(replyNotificationContainer.height,0)

            animator.addListener(object : AnimatorListenerAdapter(){
                override fun onAnimationCancel(animation: Animator) {
                    onAnimationFinished()
                }

                override fun onAnimationEnd(animation: Animator) {
                    onAnimationFinished()
                }

                // On end or cancel the banner becomes GONE and is measured again with an
                // unspecified height. This gives it back its natural measured height, which the
                // next show animation grows to, even though its layout height param was left at 0.
                private fun onAnimationFinished(){
                    replyNotificationContainer.visibility = View.GONE
                    replyNotificationContainer.measure(MeasureSpec.makeMeasureSpec(commentInputLayout.measuredWidth,MeasureSpec.AT_MOST),0)
                }
            })

        } else{

            // A banner that has never been laid out, or that measures to 0, is measured first so
            // the animation has a real target height.
            if((!replyNotificationContainer.isLaidOut || replyNotificationContainer.measuredHeight <= 0)){
                replyNotificationContainer.measure(MeasureSpec.makeMeasureSpec(commentInputLayout.measuredWidth,MeasureSpec.AT_MOST),0)
            }

            animator.setIntValues(0,replyNotificationContainer.measuredHeight)

            animator.addListener(object : AnimatorListenerAdapter(){
                // Visibility flips to VISIBLE only when the animation starts, with the height
                // already at 0, so the banner never flashes at full size.
                override fun onAnimationStart(animation: Animator) {
                    replyNotificationContainer.visibility = View.VISIBLE
                }
            })

        }

        animator.start()
    }

    private fun changeKeyboardVisibility(view : View,isShow : Boolean){
        if(isShow){
            mInputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else{
            // Only the show branch is used within this file.
            mInputManager.hideSoftInputFromWindow(view.windowToken,InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onItemLongClick(view: View, position: Int, viewHolder : RecyclerView.ViewHolder, touchPoint: PointF): Boolean {
        // The menu opens only for a comment row, and only when no reply target is set and no
        // suggestions are showing; otherwise false lets the event go on.
        if(view.id == R.id.comment_layout && selectedCommentForReply == null && !isSuggestionsShowing()){

            // Position info is captured now because deleteComment stores it for use when the
            // delete result comes back.
            val positionInfo = commentsAdapter.getItemPositionInfo(position)
            val comment = commentsAdapter.getComment(position) ?: return false

            // When deletion isn't possible, a long-press copies the text right away and shows no
            // menu.
            if(isReadOnlyComments || !comment.isDelelteAllowed){
                copyCommentToClipBoard(comment)
                return true
            }

            comment.isSelected = true
            commentsAdapter.notifyItemChanged(position)

            // The menu order matters: the item click below treats index 0 as copy and index 1 as
            // delete. The delete label is tinted red over its whole length.
            val popupItems = ArrayList<CharSequence>()
            popupItems.add(mContext.resources.getString(R.string.ui_label_copy))

            val deleteStringText = mContext.resources.getString(R.string.ui_label_delete)
            val spannableString = SpannableString(deleteStringText)
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.comment_delete_redcolor)),
                0,spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            popupItems.add(spannableString)

            val popupWindowBuilder = ListPopUpWindow.Builder().apply {
                setBackgroundColor(ContextCompat.getColor(mContext,R.color.comment_action_popup_background_color))
                setPopupWidth(mContext.resources.getDimension(R.dimen.popup_max_width).toInt())
            }

            val popupWindow = ListPopUpWindow(mContext, popupItems, popupWindowBuilder)
            popupWindow.setOnItemClickListener(object : AdapterView.OnItemClickListener{
                override fun onItemClick(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                    popupWindow.dismiss()
                    when(pos){
                        0 ->{
                            copyCommentToClipBoard(comment)
                        }

                        1 ->{
                            deleteComment(comment,positionInfo)
                        }
                    }
                }
            })

            val anchorLoc = IntArray(2)
            view.getLocationInWindow(anchorLoc)

            val xOffset = touchPoint.x.toInt()
            val startMargin = ZCBaseUtil.dp2px(20,mContext)
            val resultantXOffset : Int

            // A touch in the right half puts the popup to the left of the finger, and a touch in
            // the left half puts it to the right, always 20 dp away. For example, with a view
            // width of 1000 and x 700, the offset is 700 minus 20 dp minus the popup width.
            resultantXOffset = if(touchPoint.x > view.width - touchPoint.x){
                xOffset - (startMargin + popupWindow.width)
            } else{
                xOffset + startMargin
            }

            // Whichever way the popup closes, the highlight set above is cleared and the row
            // redrawn.
            popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    comment.isSelected = false
                    commentsAdapter.notifyItemChanged(position)
                }
            })


            // The vertical position is the view's y in the window plus the touch y within the
            // view.
            val yOffset = (anchorLoc[1] + touchPoint.y).toInt()

            popupWindow.showAtLocation(view,Gravity.NO_GRAVITY ,resultantXOffset,yOffset)
            return true
        }
        return false
    }

    /**
     * Picks a confirmation message for one of three cases: a reply, a parent that has replies, or
     * a parent with none. Only the positive button starts the delete.
     */
    private fun deleteComment(comment : ZCComment, positionInfo : ExpandableItemPositionInfo){
        val cantDeleteParentcommentMsg : String

        if (ZCConversation.isReplyComment(comment)) {
            cantDeleteParentcommentMsg = mContext.resources.getString(R.string.recordsummary_comment_deletereply_confirmmsg)
        } else {
            if (comment.totalRepliesCount > 0) {
                cantDeleteParentcommentMsg = mContext.resources.getString(R.string.recordsummary_comment_deletecommentandreply_confirmmsg)
            } else {
                cantDeleteParentcommentMsg = mContext.resources.getString(R.string.recordsummary_comment_deletecomment_confirmmsg)
            }
        }

        val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mContext, "",
            cantDeleteParentcommentMsg, mContext.resources.getString(R.string.ui_label_delete))

        // Setting this listener replaces the dialog's default positive action, so dismiss is
        // called explicitly. The pending entry is recorded before the request so that
        // onCommentDeleted can find it.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            alertDialog.dismiss()
            pendingDeletions.put(comment.commentId,positionInfo)
            dataHelper.deleteComment(comment)
        }
    }

    private fun copyCommentToClipBoard(comment: ZCComment){
        // The display value is preferred, and the raw value is used when it is null.
        var commentText : CharSequence?= comment.content.displayValue
        if(commentText == null){
            commentText = comment.content.value
        }

        val clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(
            mContext.getString(R.string.recordsummary_comment_commentlabel),
            commentText
        )

        clipboardManager.setPrimaryClip(clipData)

        val toast = ZCToast.makeText(mContext,
            mContext.resources.getString(R.string.recordsummary_comment_copiedmsg), Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back first drops focus from the comment input and consumes the event. Any other key, or
        // Back without that focus, goes to the superclass.
        when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                if(commentInput.hasFocus()){
                    commentInput.clearFocus()
                    return true
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only the comments list pages, and only while the adapter has a load-more footer. When
     * offline, the footer shows retry and isLoadMoreHandled stays false, so another scroll or the
     * retry button can try again.
     */
    private fun onLoadMore(view : RecyclerView) {

        when (view.id) {
            R.id.comments_recyclerview -> {
                if (!commentsAdapter.isLoadMoreEnabled()) {
                    return
                }
                if (!ZCBaseUtil.isNetworkAvailable(mContext)) {
                    commentsLoadMoreView.displayedChild = 1
                } else {
                    commentsLoadMoreView.displayedChild = 0
                    isLoadMoreHandled = true
                    dataHelper.loadComments(null,true)

                }
            }
        }
    }

    /**
     * Handles a page of results. A null parentComment means top-level comments, and a non-null one
     * means replies for that comment.
     */
    fun addComments(parentComment: ZCComment?, comments: List<ZCComment>?, hasMore: Boolean, isRepliesFetch: Boolean) {

        if((parentComment == null && !isRepliesFetch )){
            // Groups start expanded only when the conversation's displayType equals 4000.
            commentsAdapter.isGroupExpandedByDefault = zcConversation.displayType == 4000
            updateRecyclerVisibility()
        }

        if(parentComment == null){
            // The footer is attached on the first page that reports more, and dropped once hasMore
            // is false. If hasMore is true and a footer already exists, it is left as it is.
            when {
                hasMore && !commentsAdapter.isLoadMoreEnabled() -> {
                    commentsAdapter.loadMoreView = commentsLoadMoreView

                    // An offline replies fetch that returned nothing shows the retry state at
                    // once.
                    if ((isRepliesFetch && (!ZCBaseUtil.isNetworkAvailable(mContext) && (comments == null || comments.isEmpty())))) {
                        commentsLoadMoreView.displayedChild = 1
                    }

                }
                !hasMore -> {
                    commentsAdapter.loadMoreView = null
                }
            }

            commentsAdapter.addComments(comments,true)
            // Lets scrolling trigger the next page again, unless this was the last one.
            isLoadMoreHandled = !hasMore
        } else{
            parentComment.isReplyFetchOnProgress = false
            // Inserted replies go right after the position returned here; -1 means the parent is
            // no longer in the list.
            val parentCommentPosition = commentsAdapter.getLastChildAdapterPosition(parentComment)

            // With no replies or no row, only the parent is redrawn, to drop its progress state,
            // and then the method returns.
            if (comments == null || parentCommentPosition == -1) {
                if (parentCommentPosition != -1) {
                    commentsAdapter.notifyItemChanged(parentCommentPosition)
                }
                return
            }
            // The divider at this row is hidden while rows animate in, and restored once all item
            // animations have finished.
            commentItemDecoration.adapterPositionToIgnore = parentCommentPosition

            if (!isRepliesFetch) {
                commentsAdapter.expandGroupOnRepliesLoaded(parentCommentPosition)
            } else {
                commentsAdapter.notifyItemChanged(parentCommentPosition)
                // Rows are announced at the following positions: for example, position 5 with 3
                // comments inserts 6 to 8.
                commentsAdapter.notifyItemRangeInserted(parentCommentPosition + 1, comments.size)
            }
            commentsRecyclerView.addAnimationFinishedListener {
                commentItemDecoration.adapterPositionToIgnore = -1
                commentsAdapter.notifyItemChanged(parentCommentPosition, null)
            }
        }

    }

    private fun showNetworkErrorToast(){
        val toast = ZCToast.makeText(mContext,mContext.resources.getString(R.string.commonerror_nonetwork),Toast.LENGTH_SHORT)
        toast.show(true)
    }

    /**
     * Always restores the input and add button first, whatever the outcome. A null comment means
     * failure: the typed text is kept, and a dialog appears only when status is true.
     */
    fun onCommentAdded(newComment: ZCComment?, parentComment: ZCComment?, status: Boolean) {
        commentInput.isEnabled = true
        commentAddButtonViewSwitcher.displayedChild = 0
        addCommentLoaderDrawable.stop()

        if (newComment == null) {
            if (status) {
                ZCBaseUtil.showAlertDialog(mContext, mContext.resources.getString(R.string.commonerror_erroroccured), "")
            }
            return
        }

        updateRecyclerVisibility()
        commentInput.text.clear()
        // The reply target is cleared without redrawing; its parent row is redrawn together with
        // the inserted reply below.
        val selectedCommentPosition = finishReplyAction(false,false)

        if(parentComment != null){
            val firstCompletelyVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition()
            val lastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition()
            val lastChildAdapterPosition = commentsAdapter.getLastChildAdapterPosition(parentComment)
            val itemsCount = commentsAdapter.getItemsCount(true)

            if (lastChildAdapterPosition != -1) {
                var pendingScrollPosition = -1
                // If the parent's last reply isn't fully on screen, the list jumps to two rows
                // past it, clamped to the last item. For example, with 10 items and the last reply
                // at 8, it scrolls to min(9, 10) = 9.
                if(lastChildAdapterPosition > lastCompletelyVisibleItemPosition || lastChildAdapterPosition < firstCompletelyVisibleItemPosition){
                    pendingScrollPosition = min(itemsCount - 1,lastChildAdapterPosition + 2)
                    mLayoutManager.scrollToPosition(pendingScrollPosition)
                }

                // The notifications are delayed by 16 ms, about one frame at 60 fps, so they run
                // after the scroll. This branch only notifies about the new row and doesn't add it
                // to the adapter. When the jump reached the final item, the new reply is pinned at
                // offset -1.
                commentsRecyclerView.postDelayed({
                    commentsAdapter.notifyItemChanged(selectedCommentPosition)
                    commentsAdapter.notifyItemInserted(lastChildAdapterPosition + 1)
                    if(itemsCount == pendingScrollPosition + 1){
                        mLayoutManager.scrollToPositionWithOffset(lastChildAdapterPosition + 1,-1)
                    }
                },16)

            }
        } else{
            // Taken before the append, so this count is also the index the new comment will have.
            val newItemPosition = commentsAdapter.getItemsCount(true)
            if(newItemPosition > 0){
                commentsRecyclerView.scrollToPosition(newItemPosition - 1)
            }

            commentsRecyclerView.postDelayed({
                commentsAdapter.addComment(newComment,true)
                // Position will be same since we add item in the bottom
                mLayoutManager.scrollToPositionWithOffset(newItemPosition,-1)
            },16)

        }

    }

    /**
     * The pending entry is removed whatever the result. Rows are removed only on success and only
     * when this layout started the delete; otherwise the adapter is left as it is.
     */
    fun onCommentDeleted(deletedComment: ZCComment, status: Boolean,showError : Boolean) {
        val positionInfo = pendingDeletions.get(deletedComment.commentId)
        pendingDeletions.remove(deletedComment.commentId)

        if(status && positionInfo != null){
            updateRecyclerVisibility()
            // Starts from the number of rows visible before the comment's group, which is the
            // group's adapter position.
            var removeStartPosition = commentsAdapter.getVisibleItemCountTillGroupIndex(positionInfo.groupPosition)
            val removeItemCount : Int = if(positionInfo.childPosition != -1){
                // A reply removes one row: for example, a group at 4 with childPosition 1 removes
                // row 6.
                removeStartPosition += (positionInfo.childPosition + 1)
                1
            } else{
                // For a parent, the last child row is read before the group leaves the adapter,
                // then the whole block is removed: for example, start 4 and last child 7 remove 4
                // rows.
                val lastChildAdapterPosition = commentsAdapter.getLastChildAdapterPosition(removeStartPosition)
                commentsAdapter.removeCommentAt(positionInfo.groupPosition)
                1 + (lastChildAdapterPosition - removeStartPosition)
            }

            commentsAdapter.notifyItemRangeRemoved(removeStartPosition,removeItemCount)
        } else if(!status && showError){
            ZCBaseUtil.showAlertDialog(mContext, mContext.resources.getString(R.string.commonerror_erroroccured), "")
        }
    }

    fun onUserSuggestionsFetched(suggestions: List<ZCUser>?) {
        // An empty or null result hides the panel instead of showing an empty list.
        if (suggestions == null || suggestions.isEmpty()) {
            hideSuggestions()
        } else {
            suggestionsAdapter.updateUsers(suggestions)
            // These use safe calls because the panel views exist only after
            // prepareSuggestionLayout has run.
            suggestionsRecyclerView?.visibility = VISIBLE
            suggestionLoader?.visibility = GONE
        }
    }

    private fun isSuggestionsShowing() : Boolean{
        return suggestionsLayout != null && suggestionsLayout!!.visibility == VISIBLE
    }

    private fun updateRecyclerVisibility(){
        // Depends on zcConversation.totalCommentsCount; it shows the empty message whenever that
        // count is 0 or less.
        val totalCommentsCount = zcConversation.totalCommentsCount

        if(totalCommentsCount > 0){
            commentsRecyclerView.visibility = VISIBLE
            noCommentsTextView.visibility = GONE
        } else{
            commentsRecyclerView.visibility = GONE
            noCommentsTextView.visibility = VISIBLE
        }
    }

    /**
     * Builds the suggestions panel once; later calls return at once. It is inflated with this as
     * parent only to get fitting layout params, then added as the last child so it draws over the
     * list.
     */
    private fun prepareSuggestionLayout(){
        if (suggestionsLayout != null) {
            return
        }
        val view = LayoutInflater.from(mContext).inflate(R.layout.mention_suggestions_layout,this,false)
        suggestionsLayout = view as ViewGroup

        suggestionsContainer = suggestionsLayout!!.findViewById(R.id.suggestions_container)
        suggestionLoader = suggestionsLayout!!.findViewById(R.id.suggestions_loader)
        suggestionsRecyclerView = suggestionsLayout!!.findViewById(R.id.suggestions_recyclerview)

        val dividerDrawable = ZCViewUtil.getDividerDrawable(ContextCompat.getColor(mContext,R.color.comment_suggestions_list_divider),-1)
        val itemDecoration = RecyclerViewItemDecoration(mContext,VERTICAL, dividerDrawable)

        val layoutParams: ViewGroup.LayoutParams = suggestionsLayout!!.layoutParams as LayoutParams

        // Both the loader and the list start hidden, and showSuggestions decides which one
        // appears.
        suggestionLoader?.visibility = GONE

        suggestionsRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(mContext)
            it.addItemDecoration(itemDecoration)
            it.visibility = View.GONE
            it.adapter = suggestionsAdapter
        }

        // When the container's height changes, its top is animated from where the old height would
        // put it to the new one. For example, with bottom 1200, old height 300 and new height 500,
        // top moves from 900 to 700.
        suggestionsContainer?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->

            val oldHeight = oldBottom - oldTop
            val newHeight = bottom - top
            if(newHeight == oldHeight){
                return@addOnLayoutChangeListener
            }

            suggestionChangeAnimator.target = v
            suggestionChangeAnimator.setIntValues(bottom - oldHeight,bottom - newHeight)
            suggestionChangeAnimator.start()
        }

        addView(suggestionsLayout)
    }

    override fun showSuggestions(query: String) {

        // Offline typing triggers no lookup and no panel.
        if(!ZCBaseUtil.isNetworkAvailable(mContext)){
            return
        }

        // The request is sent before the panel exists; the results come back through
        // onUserSuggestionsFetched.
        dataHelper.getUserSuggestions(query)

        prepareSuggestionLayout()

        suggestionsContainer?.let {

            // The slide-in only runs for a container that has already been laid out with height,
            // so the first appearance has no animation.
            if (it.isLaidOut && it.measuredHeight > 0) {
                suggestionShowAnimator.target = it
                suggestionShowAnimator.setFloatValues(it.translationY, 0f)
                suggestionShowAnimator.start()
            }
            suggestionsLayout?.visibility = VISIBLE

            // Any users from the previous query stay visible until new results arrive; the loader
            // is shown only when the list is empty.
            if(suggestionsAdapter.getUsersCount() > 0){
                suggestionLoader?.visibility = GONE
                suggestionsRecyclerView?.visibility = VISIBLE
            } else{
                suggestionLoader?.visibility = VISIBLE
                suggestionsRecyclerView?.visibility = GONE
            }

        }

    }

    /**
     * Returns early when the panel is already GONE. If the panel was never built, the container is
     * null and nothing runs. This method only starts the slide down by the container's height and
     * never changes the panel's visibility itself.
     */
    override fun hideSuggestions() {
        if(suggestionsLayout != null && suggestionsLayout!!.visibility == GONE){
            return
        }

        suggestionsContainer?.let {
            suggestionHideAnimator.target = it
            suggestionHideAnimator.setFloatValues(it.translationY,it.measuredHeight.toFloat())
            suggestionHideAnimator.start()
        }

    }

    /**
     * Draws list dividers whose start inset depends on whether the row is a parent or a reply.
     */
    private class CommentsItemDecoration(private val adapter : CommentsAdapter,context: Context, divider : Drawable)
        : RecyclerViewItemDecoration(context, VERTICAL,divider) {
        private var childItemLeftMargin: Int = 0
        private var parentItemLeftMargin: Int = 0
        /**
         * An adapter position whose divider is skipped, or -1 for none. addComments sets it while
         * replies animate in.
         */
        var adapterPositionToIgnore = -1

        /**
         * Direction is read from the list once, on the first bounds change, and then cached.
         */
        private var isRTL = false
        private var isRTLFound = false

        init {
            hasCustomDividers = true

            childItemLeftMargin = adapter.getChildCommentLeftMargin()
            parentItemLeftMargin = adapter.getParentCommentLeftMargin()
        }

        /**
         * Between two consecutive reply rows the divider is inset by the child margin, and below a
         * parent that has group info it is inset by the parent margin. Every other row, and the
         * last attached child, gets no inset.
         */
        override fun changeBounds(child: View, index: Int, parent: RecyclerView, bounds: Rect) {
            if(!isRTLFound){
                isRTLFound = true
                isRTL = ZCBaseUtil.isRTL(parent)
            }

            val totalChildCount = parent.childCount
            val viewHolder = parent.getChildViewHolder(child)

            val leftMargin: Int = if (index + 1 < totalChildCount) {
                val nextPositionViewHolder = parent.getChildViewHolder(parent.getChildAt(index + 1))
                if (adapter.isChildViewType(viewHolder.itemViewType) && adapter.isChildViewType(nextPositionViewHolder.itemViewType)) {
                    childItemLeftMargin
                } else if (adapter.isParentViewType(viewHolder.itemViewType)) {
                    val itemPositionInfo = adapter.getItemPositionInfo(viewHolder.adapterPosition)
                    if (itemPositionInfo.groupInfo != null) {
                        parentItemLeftMargin
                    } else {
                        0
                    }
                } else {
                    0
                }
            } else {
                0
            }

            // In left-to-right layouts the left edge is set outright to the margin, while in
            // right-to-left layouts the right edge is pulled in by it.
            if(isRTL){
                bounds.right -= leftMargin
            } else{
                bounds.left = leftMargin
            }

        }

        override fun canDrawDivider(mDivider: Drawable, child: View, parent: RecyclerView, index: Int): Boolean {
            // Rows that are fading, with alpha below 0.9, draw no divider, and neither does the
            // row at adapterPositionToIgnore.
            if(child.alpha >= 0.9){
                if(adapterPositionToIgnore != -1){
                    val adapterPosition = parent.getChildAdapterPosition(parent.getChildAt(index))
                    if(adapterPositionToIgnore != adapterPosition){
                        return true
                    }
                } else{
                    return true
                }
            }
            return false
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // The last item's divider is drawn only when the list can't scroll vertically
            if (canScrollVertically(parent)) {
                return
            }

            val childCount = parent.childCount
            if (childCount > 0) {
                val lastIndex = childCount - 1
                val lastView = parent.getChildAt(lastIndex)
                // On top of that, the last attached row must be selected and must be the adapter's
                // final item.
                if (lastView.isSelected) {
                    val position = parent.getChildAdapterPosition(lastView)
                    if (position == adapter.itemCount - 1) {
                        drawDivider(c, parent, lastView, lastIndex)
                    }
                }
            }
        }
    }
}
