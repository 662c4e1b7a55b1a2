/*
 * Shows report columns in a RecyclerView, built from a two-slot list: slot 0 holds the arranged
 * columns, which come first, and slot 1 holds the remaining columns, which follow a single header
 * row. Row positions are split at arrangedColumnsListSize. Rows below it read slot 0, that index
 * itself is the header, and later rows read slot 1 shifted by one. Touches, drag starts, moves and
 * delete taps all go to one OnItemTouchListener, which the adapter and every bound ItemViewHolder
 * share. The adapter never reorders its own lists, so the listener must update the data and then
 * push it back through toggleChecked or setChangedData.
 */
package com.zoho.creator.ui.report.base.actions.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.ItemTouchHelperCallback
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCViewUtil

class GroupSortAdapter(
    private val mActivity: ZCBaseActivity,
    private val themeColor: Int,
    private val supportColumnsList: List<ZCColumn>,
    sortListValueList: MutableList<MutableList<ZCColumn>>
) : AbstractBaseAdapter<CustomBaseViewHolderWithoutSwipe>(), ItemTouchHelperCallback.ItemTouchHelperAdapter {
    private val layoutInflater: LayoutInflater
    private var onItemTouchListener: OnItemTouchListener? = null
    private var arrangedColumnsListSize: Int
    private var sortListValueList: MutableList<MutableList<ZCColumn>>

    /**
     * The outer list must already have slot 0 here, and getItemCount later reads slot 1, so an
     * outer list with fewer than two entries fails with an index error.
     */
    init {
        this.sortListValueList = sortListValueList
        layoutInflater = LayoutInflater.from(mActivity)
        arrangedColumnsListSize = this.sortListValueList[0]!!.size
    }

    fun setOnItemTouchListener(onItemTouchListener: OnItemTouchListener?) {
        this.onItemTouchListener = onItemTouchListener
    }

    // The row right after the arranged columns is the section header (type 1).
    override fun getItemViewType(position: Int): Int {
        return if (arrangedColumnsListSize == position) {
            1
        } else {
            2
        }
    }

    /**
     * With a non-empty slot 1, the count is the supported-column total plus one header row, not
     * the sum of the two slot sizes. Every position past the header must therefore exist in slot
     * 1.
     */
    override fun getItemCount(): Int {
        return if (sortListValueList[1]!!.isEmpty()) {
            sortListValueList[0]!!.size
        } else {
            supportColumnsList.size + 1
        }
    }

    // Positions past the header are shifted by one to skip the header row.
    fun getItem(position: Int): ZCColumn {
        return if (position < arrangedColumnsListSize) {
            sortListValueList[0]!![position]!!
        } else {
            sortListValueList[1]!![position - arrangedColumnsListSize - 1]!!
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomBaseViewHolderWithoutSwipe {
        if (viewType == 1) {
            val sectionHeaderTextView = ZCCustomTextView(mActivity, null)
            // Fills the parent's width and wraps its content's height.
            sectionHeaderTextView.setLayoutParams(ViewGroup.LayoutParams(-1, -2))
            sectionHeaderTextView.setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.multi_search_header_text_color
                )
            )
            return HeaderViewHolder(sectionHeaderTextView)
        }
        // The layout root must be a CardView, or the cast on the next line throws.
        val itemView = layoutInflater.inflate(R.layout.tablet_actions_listing_layout, parent, false)
        (itemView as CardView).setForeground(ZCViewUtil.getSelectorDrawableForRecordListing(null))
        val itemViewHolder = ItemViewHolder(itemView)
        itemViewHolder.secondaryTextView.setTextSize(14.0f)
        itemViewHolder.actionIcon.setText(mActivity.getResources().getString(R.string.icon_delete))
        itemViewHolder.actionIcon.setTextColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
        return itemViewHolder
    }

    override fun onBindViewHolder(holder: CustomBaseViewHolderWithoutSwipe, position: Int) {
        if (holder is HeaderViewHolder) {
            val sectionHeaderTextView = holder.itemView as TextView
            sectionHeaderTextView.text = mActivity.getString(R.string.multisearch_label_chooseafield)
            // The header sits tighter against the arranged rows above it, and when there are none
            // it gets no top padding.
            if (arrangedColumnsListSize > 0) {
                holder.itemView.setPadding(
                    ZCBaseUtil.dp2px(20, mActivity),
                    ZCBaseUtil.dp2px(15, mActivity),
                    ZCBaseUtil.dp2px(20, mActivity),
                    ZCBaseUtil.dp2px(4, mActivity)
                )
            } else {
                holder.itemView.setPadding(
                    ZCBaseUtil.dp2px(20, mActivity),
                    ZCBaseUtil.dp2px(0, mActivity),
                    ZCBaseUtil.dp2px(20, mActivity),
                    ZCBaseUtil.dp2px(10, mActivity)
                )
            }
        } else if (holder is ItemViewHolder) {
            val itemViewHolder = holder
            // canDropOver compares against this, so only rows in the arranged section accept a
            // drop.
            itemViewHolder.sectionPosition = arrangedColumnsListSize
            itemViewHolder.onItemTouchListener = onItemTouchListener
            val columnItem = getItem(position)
            itemViewHolder.primaryTextview.setText(columnItem.getDisplayName())
            val layoutParams = holder.itemView.getLayoutParams() as RecyclerView.LayoutParams
            // The top row is flush with the top edge. Its bottom gap is 3dp when it is the only
            // arranged row and 6dp when more follow, because the branch above already takes the
            // size-1 case. Every other row gets 6dp above and below.
            if (position == 0 && arrangedColumnsListSize == 1) {
                layoutParams.topMargin = ZCBaseUtil.dp2px(0, mActivity)
                layoutParams.bottomMargin = ZCBaseUtil.dp2px(3, mActivity)
            } else if (position == 0 && arrangedColumnsListSize >= 1) {
                layoutParams.topMargin = ZCBaseUtil.dp2px(0, mActivity)
                layoutParams.bottomMargin = ZCBaseUtil.dp2px(6, mActivity)
            } else {
                layoutParams.topMargin = ZCBaseUtil.dp2px(12, mActivity) / 2
                layoutParams.bottomMargin = layoutParams.topMargin
            }
            // With a single arranged column there is nothing to reorder, so the drag handle is
            // hidden while delete stays visible. The text then needs its own left padding, since
            // the handle no longer provides it.
            if (arrangedColumnsListSize == 1) {
                (holder as ItemViewHolder).actionIconContainer.setVisibility(View.VISIBLE)
                (holder as ItemViewHolder).dragIconContainer.setVisibility(View.GONE)
                (holder as ItemViewHolder).textContainer.setPadding(
                    ZCBaseUtil.dp2px(15, mActivity),
                    ZCBaseUtil.dp2px(4, mActivity),
                    ZCBaseUtil.dp2px(15, mActivity),
                    ZCBaseUtil.dp2px(4, mActivity)
                )
            } else {
                // Rows below the header keep whatever icon visibility they already had here. The
                // sort-value branch below hides both icons for any sort value other than 1 or 2.
                if (position < arrangedColumnsListSize) {
                    (holder as ItemViewHolder).actionIconContainer.setVisibility(View.VISIBLE)
                    (holder as ItemViewHolder).dragIconContainer.setVisibility(View.VISIBLE)
                }
                (holder as ItemViewHolder).textContainer.setPadding(
                    ZCBaseUtil.dp2px(0, mActivity),
                    ZCBaseUtil.dp2px(4, mActivity),
                    ZCBaseUtil.dp2px(15, mActivity),
                    ZCBaseUtil.dp2px(4, mActivity)
                )
            }
            // A sort value of 1 shows the ascending label, 2 shows the descending label, and any
            // other value is treated as an unsorted column. This block runs after the padding and
            // visibility set above, so its else branch overrides them.
            when (columnItem.getSortValue()) {
                1 -> {
                    itemViewHolder.secondaryTextView
                        .setText(mActivity.getResources().getString(R.string.recordlisting_label_ascending))
                    itemViewHolder.secondaryTextView.setVisibility(View.VISIBLE)
                }

                2 -> {
                    itemViewHolder.secondaryTextView
                        .setText(mActivity.getResources().getString(R.string.recordlisting_label_descending))
                    itemViewHolder.secondaryTextView.setVisibility(View.VISIBLE)
                }

                else -> {
                    itemViewHolder.secondaryTextView.setVisibility(View.GONE)
                    itemViewHolder.dragIconContainer.setVisibility(View.GONE)
                    itemViewHolder.actionIconContainer.setVisibility(View.GONE)
                    itemViewHolder.textContainer.setPadding(
                        ZCBaseUtil.dp2px(15, mActivity),
                        ZCBaseUtil.dp2px(11, mActivity),
                        ZCBaseUtil.dp2px(15, mActivity),
                        ZCBaseUtil.dp2px(11, mActivity)
                    )
                }
            }
            (holder as ItemViewHolder).actionIconContainer.setOnClickListener(View.OnClickListener {
                if (onItemTouchListener != null) {
                    onItemTouchListener!!.onDeleteIconClick(columnItem, position)
                }
            })
        }
    }

    /**
     * Only forwards the move and always reports it as handled. The listener has to reorder the
     * underlying lists itself, and the adapter sends no move notification of its own.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (onItemTouchListener != null) {
            onItemTouchListener!!.onItemMoved(fromPosition, toPosition)
        }
        return true
    }

    /**
     * A full rebind is needed after a drag because margins and icon visibility depend on each
     * row's position and on the arranged count.
     */
    override fun onItemTouchFinished() {
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole outer list, recomputes the split point and redraws, so it is the update
     * path that refreshes the screen.
     */
    fun toggleChecked(sortListValueList: MutableList<MutableList<ZCColumn>>) {
        this.sortListValueList = sortListValueList
        arrangedColumnsListSize = this.sortListValueList[0]!!.size
        notifyDataSetChanged()
    }

    /**
     * Writes into the outer list the adapter already holds, which may be the same object the
     * caller passed in. It updates the split point but does not notify, so the caller must trigger
     * a redraw.
     */
    fun setChangedData(sortedList: MutableList<ZCColumn>, unsortedList: MutableList<ZCColumn>) {
        sortListValueList[0] = sortedList
        sortListValueList[1] = unsortedList
        arrangedColumnsListSize = sortListValueList[0]!!.size
    }

    companion object

    /**
     * Receives row taps, drag moves, drag starts from the handle and delete taps. The adapter and
     * every bound ItemViewHolder forward to the same instance.
     */
    interface OnItemTouchListener {
        fun onItemClick(position: Int, view: View?)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
        fun onDeleteIconClick(columnItem: ZCColumn, position: Int)
    }

    /**
     * Its item view must be a ZCCustomTextView, as built by onCreateViewHolder, or the cast
     * throws.
     */
    private class HeaderViewHolder(itemView: View) :
        CustomBaseViewHolderWithoutSwipe(itemView) {
        private val sectionHeaderTextView: ZCCustomTextView

        init {
            sectionHeaderTextView = itemView as ZCCustomTextView
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    class ItemViewHolder(itemView: View) :
        CustomBaseViewHolderWithoutSwipe(itemView), View.OnClickListener,
        ItemTouchHelperCallback.ItemTouchHelperViewHolder {
        private val dragIcon: ZCCustomTextView
        val primaryTextview: ZCCustomTextView
        val secondaryTextView: ZCCustomTextView
        val dragIconContainer: FrameLayout
        val textContainer: LinearLayout
        val actionIconContainer: FrameLayout
        val actionIcon: ZCCustomTextView
        var onItemTouchListener: OnItemTouchListener? = null
        /**
         * Holds the header's index, copied from the adapter on every bind. It starts at -1, so an
         * unbound holder never accepts a drop.
         */
        var sectionPosition = -1

        override fun onItemSelected() {
        }

        /**
         * Reports the holder's current adapter position, which can differ from the position
         * captured by the delete click listener.
         */
        override fun onClick(v: View?) {
            onItemTouchListener?.onItemClick(adapterPosition, v)
        }

        /**
         * Example: with sectionPosition 3, rows 0 to 2 accept drops, while the header at 3 and
         * every row after it refuse them.
         */
        override fun canDropOver(): Boolean {
            return adapterPosition < sectionPosition
        }

        init {
            primaryTextview = itemView.findViewById<View>(R.id.primaryTextView) as ZCCustomTextView
            secondaryTextView = itemView.findViewById<View>(R.id.secondayTextView) as ZCCustomTextView
            dragIconContainer = itemView.findViewById(R.id.drag_icon_container)
            dragIcon = itemView.findViewById<View>(R.id.action_drag_icon) as ZCCustomTextView
            textContainer = itemView.findViewById(R.id.text_container)
            actionIconContainer = itemView.findViewById(R.id.action_icon_container)
            actionIcon = itemView.findViewById<View>(R.id.action_icon) as ZCCustomTextView
            itemView.setOnClickListener(this)
            // A drag starts as soon as a finger touches the handle, without waiting for a long
            // press. The listener returns true for every event, so the handle consumes all touches
            // and the row's click handler never sees them.
            itemView.findViewById<View>(R.id.drag_icon_container).setOnTouchListener { v, event ->
                if (event.actionMasked
                    == MotionEvent.ACTION_DOWN
                ) {
                    if (onItemTouchListener != null) {
                        onItemTouchListener!!.onStartDrag(this@ItemViewHolder)
                    }
                }
                true
            }
        }
    }

}
