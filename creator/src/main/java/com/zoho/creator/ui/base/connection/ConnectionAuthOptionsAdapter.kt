/*
 * Shows a connection's authorization choices as one list: an optional info card, an
 * "authorizations" header with its rows, a "connections" header with its rows, and a final "link
 * new account" row. buildItemPositionDetails turns the source lists into group start positions and
 * a total count, and getItemViewType, binding and click lookup all do their math from those
 * positions. Selection is held in selectedOption but only changed from outside through
 * updateSelectedOption or clearSelectedOption. Clicks, reuse requests and link requests go to
 * listner, and names typed for connection rows are kept in a cache so they survive view recycling.
 */
package com.zoho.creator.ui.base.connection

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

class ConnectionAuthOptionsAdapter(private val context: Context, private val zcApplication: ZCApplication, private val connection: ZCConnection, private val connectionAuthorizations: ZCConnectionAuthorizations) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class HeaderViewHolder(val textView: ZCCustomTextView) : RecyclerView.ViewHolder(textView)

    /**
     * Callbacks from the list. onItemClicked gets the option that was selected before the click,
     * and the adapter does not change the selection itself. onReuseButtonClicked gets a typed name
     * for connection rows and null for authorization rows.
     */
    interface OptionLayoutClickListener {
        fun onItemClicked(clickedView: View, currentSelectedOption: ZCConnectionAuthorizationData?, data: ZCConnectionAuthorizationData)
        fun onReuseButtonClicked(data: ZCConnectionAuthorizationData, name: String?)
        fun onLinkNewAccountClicked()
    }

    open class AuthorizationsItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioButton: RadioButton = view.findViewById(R.id.radio_button)
        val nameTextView: ZCCustomTextView = view.findViewById(R.id.name_textview)
        val reuseButton: View = view.findViewById(R.id.reuse_button)
    }

    /**
     * Subclass of the authorization holder, so onBindViewHolder must test for it before
     * AuthorizationsItemViewHolder or connection rows would take the authorization branch.
     */
    class ConnectionsItemViewHolder(view: View) : AuthorizationsItemViewHolder(view) {
        val authNameEditText: ZCCustomEditText = view.findViewById(R.id.authname_edittext)
        val dividerView: View = view.findViewById(R.id.divider_view)
    }

    /**
     * Used for the info card, the link row and unknown types, which all get their content when
     * created, so onBindViewHolder leaves them alone.
     */
    class NonBindableViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private val inflater: LayoutInflater
    /**
     * Copies of the source lists, rebuilt on every buildItemPositionDetails call, so that the
     * positions used later match the lists that were counted.
     */
    private val authorizations = arrayListOf<ZCConnectionAuthorizationData>()
    private val connections = arrayListOf<ZCConnectionAuthorizationData>()
    private var isNeedToShowInfoCard: Boolean = true
    private var mItemCount: Int = 0
    /**
     * Adapter position of each group's header row, or -1 when that group is empty and has no
     * header.
     */
    private var authorizationsGroupPosition: Int = -1
    private var connectionsGroupPosition: Int = -1
    var selectedOption: ZCConnectionAuthorizationData? = null
        private set
    var listner: OptionLayoutClickListener? = null

    /**
     * Adding or removing the info card moves every later row by one, so positions are rebuilt and
     * the whole list is refreshed.
     */
    fun setNeedToShowInfoCard(isNeedToShowInfoCard: Boolean) {
        this.isNeedToShowInfoCard = isNeedToShowInfoCard
        buildItemPositionDetails()
        notifyDataSetChanged()
    }

    init {
        inflater = LayoutInflater.from(context)
        this.buildItemPositionDetails()
    }

    /**
     * The local mItemCount hides the field until the last line. Example: with the info card, 2
     * authorizations and 3 connections, the authorizations header is at 1 with rows 2–3, the
     * connections header is at 4 with rows 5–7, and the count is 1+3+4+1 = 9, so the link row is
     * at 8.
     */
    private fun buildItemPositionDetails() {
        authorizations.clear()
        connections.clear()
        authorizationsGroupPosition = -1
        connectionsGroupPosition = -1
        var mItemCount = if (isNeedToShowInfoCard) 1 else 0

        val authorizationsList = connectionAuthorizations.authorizations
        if (!authorizationsList.isNullOrEmpty()) {
            authorizations.addAll(authorizationsList)
            authorizationsGroupPosition = mItemCount
            mItemCount += 1 + authorizations.size
        }

        val connectionsList = connectionAuthorizations.connections
        if (!connectionsList.isNullOrEmpty()) {
            connections.addAll(connectionsList)
            connectionsGroupPosition = mItemCount
            mItemCount += 1 + connections.size
        }

        // The extra 1 is the "link new account" row, which is always last, even when both groups
        // are empty.
        this.mItemCount = mItemCount + 1
    }

    override fun getItemCount(): Int = mItemCount

    /**
     * The checks run in a fixed order. The info card is tested first, then the last row, so with
     * no card and no groups the single row at 0 is the link row (type 2). Types: 1 info card, 2
     * link row, 3 and 4 headers, 5 authorization row, 6 connection row. Any other position falls
     * back to the default type, 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (isNeedToShowInfoCard && position == 0) {
            return 1
        }
        if (position == (mItemCount - 1)) {
            return 2
        }
        if (position == authorizationsGroupPosition) {
            return 3
        }
        if (position == connectionsGroupPosition) {
            return 4
        }
        // Rows of a group run from header+1 to header+size. The -1 guard keeps an empty group from
        // matching.
        if (authorizationsGroupPosition != -1
                && position in (authorizationsGroupPosition + 1)..<(authorizationsGroupPosition
                        + authorizations.size + 1)) {
            return 5
        }
        if (connectionsGroupPosition != -1 && (position in (connectionsGroupPosition + 1)
                        ..<(connectionsGroupPosition + connections.size + 1))) {
            return 6
        }

        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.connections_authorize_info_card_layout, parent, false)
                val textView = view.findViewById<ZCCustomTextView>(R.id.authorize_info_textview)
                val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams
                layoutParams?.let {
                    it.topMargin = 0
                    it.bottomMargin = 0
                }

                // The info text has three cases. A workspace without environments gets the
                // production text. An environment-based connection gets the production text in
                // PRODUCTION, or otherwise the dev/stage text with the current environment's
                // display name. Any other connection gets the all-environments text.
                val text = if (!connection.isWorkspaceHasEnvironment) {
                    // app doesn't have dev and stage env
                    ZCBaseUtilKt.stringFromHtml(context.getString(R.string.connections_info_reuseauth_productionenvironment, connection.serviceDisplayName))
                } else if (connection.isEnvironmentBased) {
                    if (zcApplication.currentEnvironment == ZCEnvironment.PRODUCTION) {
                        ZCBaseUtilKt.stringFromHtml(context.getString(R.string.connections_info_reuseauth_productionenvironment, connection.serviceDisplayName))
                    } else {
                        ZCBaseUtilKt.stringFromHtml(context.getString(R.string.connections_info_reuseauth_devstageenv, connection.serviceDisplayName, ZCBaseUtilKt.getEnvironmentDisplayName(context, zcApplication.currentEnvironment)))
                    }
                } else {
                    ZCBaseUtilKt.stringFromHtml(context.getString(R.string.connections_info_reuseauth_allenvironment, connection.serviceDisplayName))
                }

                textView.text = text
                return NonBindableViewHolder(view)
            }

            2 -> {
                val view = inflater.inflate(R.layout.connections_link_new_account_layout, parent, false)
                val sectionIcon = view.findViewById<TextView>(R.id.action_icon)
                val sectionText = view.findViewById<TextView>(R.id.link_new_account_action_label)
                sectionIcon.setTextColor(ZCBaseUtilKt.getThemeTextColor(context))
                sectionText.setTextColor(ZCBaseUtilKt.getThemeTextColor(context))

                val container = view.findViewById<View>(R.id.link_new_account_container)
                container.background = ZCBaseUtilKt.getRoundedSelector(
                        ContextCompat.getColor(container.context, R.color.black_ripple_color),
                        0, container.background)

                container.setOnClickListener { listner?.onLinkNewAccountClicked() }
                return NonBindableViewHolder(view)
            }

            // Both headers use one layout. onBindViewHolder sets the label from the view type at
            // the bound position.
            3, 4 -> {
                return HeaderViewHolder(inflater.inflate(R.layout.connection_authoptions_section_header_layout, parent, false) as ZCCustomTextView)
            }

            5 -> {
                val holder = AuthorizationsItemViewHolder(inflater.inflate(R.layout.connection_authorization_option_layout, parent, false))
                applyDefaultConfigToOptionItemViewHolder(holder)
                // Authorization rows have no name field, so reuse passes a null name.
                holder.reuseButton.setOnClickListener { onReuseButtonClicked(null) }
                return holder
            }

            6 -> {
                val connectionsHolder = ConnectionsItemViewHolder(inflater.inflate(R.layout.connection_option_layout, parent, false))
                applyDefaultConfigToOptionItemViewHolder(connectionsHolder)

                connectionsHolder.authNameEditText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                    // The name is cached under its offset from the connections header (row
                    // position minus header position), the same key onBindViewHolder reads.
                    // Example: header at 4, row at 6, key 2. This lets a recycled holder get back
                    // the text typed for its row.
                    override fun afterTextChanged(s: Editable?) {
                        updateEnableStateForReuseButton(connectionsHolder.reuseButton, s)
                        authNameCache.put(connectionsHolder.adapterPosition - connectionsGroupPosition, connectionsHolder.authNameEditText.text.toString())
                    }
                })

                // GO, NEXT and DONE with a non-blank name request reuse and consume the action. A
                // blank name returns false so the keyboard's default handling runs.
                connectionsHolder.authNameEditText.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                        if (connectionsHolder.authNameEditText.text.isBlank()) {
                            return@setOnEditorActionListener false
                        }
                        onReuseButtonClicked(connectionsHolder.authNameEditText.text.toString())
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }

                // The button is also dimmed and disabled while the name is blank. This check
                // covers clicks that still arrive.
                connectionsHolder.reuseButton.setOnClickListener {
                    if (connectionsHolder.authNameEditText.text.isNotBlank()) {
                        onReuseButtonClicked(connectionsHolder.authNameEditText.text.toString())
                    }
                }
                return connectionsHolder
            }

            else -> {
                return NonBindableViewHolder(View(context))
            }
        }
    }

    private fun updateEnableStateForReuseButton(view: View, editable: Editable?) {
        // Null or blank text makes the button 40% opaque and not clickable. Any non-blank text
        // restores it.
        val isEnabled = editable != null && editable.isNotBlank()
        if (!isEnabled) {
            view.alpha = 0.4f
            view.isEnabled = false
        } else {
            view.alpha = 1.0f
            view.isEnabled = true
        }
    }

    /**
     * Does nothing when no option is selected, so the listener is only called with a non-null
     * option.
     */
    private fun onReuseButtonClicked(typedString: String?) {
        selectedOption?.let {
            listner?.onReuseButtonClicked(it, typedString)
        }
    }

    private fun applyDefaultConfigToOptionItemViewHolder(holder: AuthorizationsItemViewHolder) {
        holder.itemView.background = ZCBaseUtilKt.getRoundedSelector(ContextCompat.getColor(context, R.color.black_ripple_color), 0, holder.itemView.background)
        // The data is looked up from the holder's current adapterPosition at click time, because
        // holders are recycled across rows. Positions that do not resolve to an option row give
        // null, and the click is ignored.
        holder.itemView.setOnClickListener {
            getAuthorizationDataForAdapterPosition(holder.adapterPosition)?.let { data ->
                listner?.onItemClicked(it, selectedOption, data)
            }
        }

        holder.reuseButton.background = ZCBaseUtilKt.getRoundedSelector(ContextCompat.getColor(context, R.color.white_ripple_color),
                context.resources.getDimension(R.dimen.connections_auth_reusebtn_radius).toInt(), holder.reuseButton.background)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            when (getItemViewType(position)) {
                3 -> holder.textView.text = context.getString(R.string.connections_label_authorizations)
                4 -> holder.textView.text = context.getString(R.string.connections_label_connections)
            }
        } else if (holder is ConnectionsItemViewHolder) {
            // Index into connections is the position minus the header position minus one.
            // getOrNull skips a bind whose position no longer fits the list.
            val connectionPosition = position - (connectionsGroupPosition + 1)
            connections.getOrNull(connectionPosition)?.let { data ->
                bindDefaultDataToOptionItemViewHolder(holder, data)
                // Only the selected connection row shows the name field. Its divider is shown
                // unless it is the last connection, and its name label loses its bottom margin so
                // the field sits right under it.
                val isSelected = data == selectedOption
                if (isSelected) {
                    // selected
                    val lp = holder.nameTextView.layoutParams as? ViewGroup.MarginLayoutParams
                    lp?.let {
                        it.bottomMargin = 0
                    }

                    if (connectionPosition == connections.lastIndex) {
                        holder.dividerView.visibility = View.GONE
                    } else {
                        holder.dividerView.visibility = View.VISIBLE
                    }

                    val editText = holder.authNameEditText
                    // The cached name is restored on every bind, and a missing entry clears the
                    // field. The reuse button's state is then set from the restored text.
                    editText.setText(authNameCache[position - connectionsGroupPosition] ?: "")
                    updateEnableStateForReuseButton(holder.reuseButton, editText.text)

                    editText.visibility = View.VISIBLE
                    // Focus and the soft keyboard are only requested when the field is not already
                    // focused, so a rebind does not reopen the keyboard or move the cursor. The
                    // cursor is put at the end of the text.
                    if (!editText.hasFocus()) {
                        editText.requestFocus()
                        this.showKeyboard(editText)
                        editText.setSelection(editText.text.length)
                    }

                } else {
                    // Unselected rows get back the bottom margin that the selected state removed,
                    // and hide the name field and divider.
                    val lp = holder.nameTextView.layoutParams as? ViewGroup.MarginLayoutParams
                    lp?.let {
                        it.bottomMargin = context.resources.getDimension(R.dimen.connections_auth_options_bottommargin).toInt()
                    }

                    holder.authNameEditText.visibility = View.GONE
                    holder.dividerView.visibility = View.GONE
                }
            }
        } else if (holder is AuthorizationsItemViewHolder) {
            val authPosition = position - (authorizationsGroupPosition + 1)
            authorizations.getOrNull(authPosition)?.let {
                bindDefaultDataToOptionItemViewHolder(holder, it)
            }
        }
    }

    /**
     * Keys are offsets inside the connections group, not adapter positions, so they stay valid
     * when the info card moves every row. The cache is never cleared by this adapter.
     */
    private val authNameCache : SparseArray<String> by lazy {
        SparseArray<String>()
    }

    private fun showKeyboard(view: View) {
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private val inputMethodManager: InputMethodManager by lazy {
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Selection is checked with ==, so the reuse button shows and the radio button is checked for
     * the row equal to selectedOption.
     */
    private fun bindDefaultDataToOptionItemViewHolder(holder: AuthorizationsItemViewHolder, data: ZCConnectionAuthorizationData) {
        holder.nameTextView.text = data.name
        if (data == selectedOption) {
            holder.reuseButton.visibility = View.VISIBLE
            holder.radioButton.isChecked = true
        } else {
            holder.reuseButton.visibility = View.GONE
            holder.radioButton.isChecked = false
        }
    }

    fun clearSelectedOption() {
        updateSelectedOption(null)
        notifyOptionSelectionChanged()
    }

    /**
     * Stores the option and rebinds all rows that depend on selection. Passing null clears the
     * selection.
     */
    fun updateSelectedOption(option: ZCConnectionAuthorizationData?) {
        selectedOption = option
        notifyOptionSelectionChanged()
    }

    private fun notifyOptionSelectionChanged() {
        // Rebinds positions 1 through count−2, leaving out the first row and the last (link) row.
        // Example: with 9 rows, positions 1–7 are rebound.
        notifyItemRangeChanged(1, mItemCount - 2)
    }

    /**
     * Maps a position back to its data through the view type, with the same index offsets as
     * onBindViewHolder. Headers, the info card and the link row give null.
     */
    private fun getAuthorizationDataForAdapterPosition(position: Int): ZCConnectionAuthorizationData? {
        return when (getItemViewType(position)) {
            5 -> authorizations.getOrNull(position - (authorizationsGroupPosition + 1))
            6 -> connections.getOrNull(position - (connectionsGroupPosition + 1))
            else -> null
        }
    }

    /**
     * An option row is last in its group when its position equals header position plus group size.
     * Example: header at 1 with 2 authorizations, so the last row is 3.
     */
    internal fun isLastOptionItemPosition(position: Int): Boolean {
        when (getItemViewType(position)) {
            5 -> return position == (authorizationsGroupPosition + authorizations.size)
            6 -> return position == (connectionsGroupPosition + connections.size)
            else -> return false
        }
    }

    companion object

}
