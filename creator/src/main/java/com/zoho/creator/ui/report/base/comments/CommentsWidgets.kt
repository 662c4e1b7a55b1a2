/*
 * Provides the parts of the comment screen that sit around its input: the tap callback for rows,
 * the span that marks a mentioned user, the mention-aware input, two helpers that update
 * CommentsLayout, and the adapter of suggested users. After each edit, MentionsEditText works out
 * the "@" query before the cursor and asks its MentionHelper to show or hide suggestions. Taps on
 * UsersAdapter rows go to a RecyclerItemTouchEventHelper. insertMentionAtCursor replaces the typed
 * "@name" with a name wrapped in a MentionSpan and hides the suggestions, and the span keeps the
 * user so the text can later say who was mentioned.
 */
package com.zoho.creator.ui.report.base.comments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.conversation.ZCUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.R

/** Taps and long presses on the rows of the comments and mention lists. */
interface RecyclerItemTouchEventHelper {
    /**
     * viewType is the type the adapter created the row with; position is NO_POSITION for a row
     * being removed.
     */
    fun onItemClick(view: View, position: Int, viewType: Int, viewHolder: RecyclerView.ViewHolder)

    /** [touchPoint] is where the press began, in the row. */
    fun onItemLongClick(view: View, position: Int, viewHolder: RecyclerView.ViewHolder, touchPoint: PointF): Boolean = false
}

/** A mentioned user in a comment's text. */
class MentionSpan(private val user: ZCUser, color: Int) : ForegroundColorSpan(color) {
    /**
     * Returns the user given at creation; the color only tints the text.
     */
    fun getMentionedUser(): ZCUser = user
}

/**
 * The comment input: typing "@" and a name asks the [MentionHelper] for suggestions; a picked user
 * replaces the "@name" typed with a [MentionSpan] of the user. The back key is reported first.
 */
class MentionsEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ZCCustomEditText(context, attrs) {

    /** Shows or hides the user suggestions for the name being typed after "@". */
    interface MentionHelper {
        fun showSuggestions(query: String)

        fun hideSuggestions()
    }

    interface BackKeyListener {
        fun onBackKeyPressed()
    }

    /**
     * Optional; without a helper the query is still worked out, but nothing is shown.
     */
    private var mentionHelper: MentionHelper? = null
    private var backKeyListener: BackKeyListener? = null

    init {
        // Only afterTextChanged acts, so the query comes from the final text and cursor of each
        // edit.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val query = getMentionQuery()
                // Any edit that leaves no valid query hides the suggestions, for example typing a
                // space after "@jo".
                if (query != null) mentionHelper?.showSuggestions(query) else mentionHelper?.hideSuggestions()
            }
        })
    }

    fun setMentionHelper(helper: MentionHelper?) {
        mentionHelper = helper
    }

    fun setBackKeyListener(listener: BackKeyListener?) {
        backKeyListener = listener
    }

    /** The name typed after the "@" before the cursor (no spaces, not inside a mention), or null. */
    private fun getMentionQuery(): String? {
        val text = text ?: return null
        val cursor = selectionStart
        // selectionStart is -1 when there is no selection, and then there is no query.
        if (cursor < 0) return null
        // Searches back from the character before the cursor; at cursor 0 the start index is -1
        // and no "@" is found.
        val at = text.lastIndexOf('@', cursor - 1)
        // The "@" must start the text or follow whitespace, so "mail@host" gives no query.
        if (at < 0 || (at > 0 && !text[at - 1].isWhitespace())) return null
        // For example, "hi @jo" with the cursor at 6 finds "@" at 3 and gives "jo"; with the
        // cursor just after "@" the query is empty, which still shows suggestions.
        val query = text.substring(at + 1, cursor)
        // A space ends the query, and any MentionSpan between the "@" and the cursor means the
        // name was already picked.
        if (query.any { it.isWhitespace() } || text.getSpans(at, cursor, MentionSpan::class.java).isNotEmpty()) return null
        return query
    }

    /** Replaces the "@name" before the cursor with [name], marked by [span], and a space. */
    fun insertMentionAtCursor(name: String, span: MentionSpan) {
        val text = text ?: return
        val cursor = selectionStart
        // With no "@" before the cursor, at equals the cursor, so the name is inserted there and
        // no text is replaced.
        val at = text.lastIndexOf('@', cursor - 1).takeIf { it >= 0 } ?: cursor
        // For example, "hi @jo" with the cursor at 6 and the name "John" becomes "hi John "; the
        // span covers 3 to 7, and the cursor moves to 8.
        text.replace(at, cursor, "$name ")
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge, such as after the trailing space,
        // out of the mention.
        text.setSpan(span, at, at + name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSelection(at + name.length + 1)
        mentionHelper?.hideSuggestions()
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key release is reported, so one press notifies once; the event still goes to
        // super and is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            backKeyListener?.onBackKeyPressed()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}

/** Enables the add button while the comment has text. */
class CommentTextWatcher(private val editText: ZCCustomEditText, private val commentsLayout: CommentsLayout) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A blank comment, spaces only included, or a disabled input keeps the button off.
        commentsLayout.updateEnableStateOfAddButton(editText.isEnabled && !s.isNullOrBlank())
    }
}

/** Hides the suggestions panel once it has slid out. */
class SuggestionHideAnimatorListener(private val commentsLayout: CommentsLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // AnimatorListenerAdapter also calls onAnimationEnd after a cancel, so a canceled slide
        // still hides the panel.
        commentsLayout.suggestionsLayout?.visibility = View.GONE
    }
}

/** The users suggested for a mention: picture and name; a tap picks the user. */
class UsersAdapter(private val context: Context, users: List<ZCUser>?, private val listener: RecyclerItemTouchEventHelper?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A copy of the caller's list, so later changes to that list don't show here; null gives an
     * empty list.
     */
    private val users = ArrayList<ZCUser>(users ?: emptyList())
    /**
     * While this is null, rows show no image until the profile picture loads.
     */
    private var defaultProfileImage: Bitmap? = null

    private class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are found by the tags set in onCreateViewHolder, so those tags must stay the same
         * in both places.
         */
        val image: ImageView = itemView.findViewWithTag("image")
        val name: TextView = itemView.findViewWithTag("name")
    }

    fun setDefaultProfileImage(bitmap: Bitmap) {
        defaultProfileImage = bitmap
    }

    fun getUser(position: Int): ZCUser? = users.getOrNull(position)

    fun getUsersCount(): Int = users.size

    fun updateUsers(list: List<ZCUser>) {
        users.clear()
        users.addAll(list)
        // Redraws the whole list, since no per-row difference is worked out.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(context)
        row.id = R.id.suggestions_user_item_layout
        row.orientation = LinearLayout.HORIZONTAL
        val padding = ZCBaseUtil.dp2px(8, context)
        row.setPadding(padding, padding, padding, padding)
        val size = ZCBaseUtil.dp2px(28, context)
        val image = ImageView(context)
        image.tag = "image"
        row.addView(image, LinearLayout.LayoutParams(size, size))
        val name = ZCCustomTextView(context)
        name.tag = "name"
        name.setPadding(padding, 0, 0, 0)
        row.addView(name)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val holder = UserViewHolder(row)
        // The position is read at tap time; with no listener, taps do nothing.
        row.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, viewType, holder) }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = users[position]
        holder as UserViewHolder
        holder.name.text = user.displayName
        // Each bind makes a new circular drawable from the default bitmap and uses it both at once
        // and while Glide loads.
        val placeholder = defaultProfileImage?.let { RoundedBitmapDrawableFactory.create(context.resources, it).apply { isCircular = true } }
        holder.image.setImageDrawable(placeholder)
        // A user id that is not a number asks for the picture URL of -1; circleCrop matches the
        // round placeholder.
        ZCBaseUtilKt.getGlideRequestManager(context)
            .load(ZCBaseUtilKt.getGlideUrl(ZOHOCreator.getUserProfileImageURL(user.userId.toLongOrNull() ?: -1L), null))
            .placeholder(placeholder).circleCrop().into(holder.image)
    }
}
