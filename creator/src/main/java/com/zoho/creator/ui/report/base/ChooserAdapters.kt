/*
 * Holds list adapters for choosing one option, a RecyclerView item animator that can skip the
 * change animation for one position, and an ItemTouchHelper callback for vertical drag reordering.
 * The chooser tracks one checked index and redraws the list on each change, and the condition
 * adapter only renames its accessors. The touch callback forwards moves and the end of a drag to
 * its ItemTouchHelperAdapter, and asks the target view holder whether a drop is allowed.
 */
package com.zoho.creator.ui.report.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** A list of options of which one is checked (a column's sort order). */
open class AdapterForChooserList(private val context: Context, private val options: List<String>, selected: String?) : BaseAdapter() {

    /**
     * indexOf gives -1 when selected is null or not in options, so no row starts checked.
     */
    private var checkedPosition = options.indexOf(selected)

    override fun getCount(): Int = options.size

    override fun getItem(position: Int): String = options[position]

    override fun getItemId(position: Int): Long = position.toLong()

    fun isChecked(position: Int): Boolean = position == checkedPosition

    /**
     * Checks position and unchecks the previous one; choosing the row that is already checked
     * keeps it checked.
     */
    fun toggleChecked(position: Int) {
        checkedPosition = position
        notifyDataSetChanged()
    }

    /**
     * getOrNull turns -1 (nothing checked) into null.
     */
    fun getSelectedString(): String? = options.getOrNull(checkedPosition)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled CheckedTextView is reused; otherwise a new one gets 14 dp padding and the
        // check mark drawable.
        val view = convertView as? CheckedTextView ?: CheckedTextView(context).apply {
            val padding = com.zoho.creator.ui.base.ZCBaseUtil.dp2px(14, context)
            setPadding(padding, padding, padding, padding)
            setCheckMarkDrawable(android.R.drawable.checkbox_on_background)
        }
        view.text = options[position]
        view.isChecked = isChecked(position)
        return view
    }
}

/** The search operators of a column, one of them chosen (the column's condition). */
class MultiSearchConditionSelectAdapter(context: Context, conditions: List<String>, selectedCondition: String?, isSingleChoice: Boolean) :
    AdapterForChooserList(context, conditions, selectedCondition) {

    fun isValueSelected(position: Int): Boolean = isChecked(position)

    val checkedItem: String?
        get() = getSelectedString()
}

/** The list animator of the search screen: a moved column can be animated as a change or not. */
class CustomRecylerViewItemAnimator : DefaultItemAnimator() {
    private var changeAnimationForCurrentPosition = true
    private var positionOfChangeAnimation = RecyclerView.NO_POSITION

    fun setChangeAnimationShouldAffectForCurrentPosition(affect: Boolean) {
        changeAnimationForCurrentPosition = affect
    }

    fun setPositionOfChangeAnimation(position: Int) {
        positionOfChangeAnimation = position
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        // The row the user acted on moves without a cross-fade unless asked.
        if (!changeAnimationForCurrentPosition && newHolder.bindingAdapterPosition == positionOfChangeAnimation) {
            // The old holder is reported finished at once so RecyclerView can recycle it; the new
            // one is reported separately only when it is a different holder.
            dispatchChangeFinished(oldHolder, true)
            if (oldHolder !== newHolder) dispatchChangeFinished(newHolder, false)
            // false tells RecyclerView that no animation was scheduled for this change.
            return false
        }
        return super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY)
    }
}

/** Dragging the rows of an arranged list (sort and group columns) up and down. */
class ItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    interface ItemTouchHelperAdapter {
        fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

        fun onItemTouchFinished()
    }

    interface ItemTouchHelperViewHolder {
        fun onItemSelected()

        /** Whether another row may be dropped on this one. */
        fun canDropOver(): Boolean
    }

    /**
     * Drags start only when the owner calls ItemTouchHelper.startDrag, not on long press.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    /**
     * Rows that are not ItemTouchHelperViewHolder cannot move, and no row can be swiped.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(if (viewHolder is ItemTouchHelperViewHolder) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0)

    /**
     * A target that does not implement ItemTouchHelperViewHolder refuses drops.
     */
    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
        (target as? ItemTouchHelperViewHolder)?.canDropOver() ?: false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
        adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            (viewHolder as? ItemTouchHelperViewHolder)?.onItemSelected()
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Runs once the dragged row is released and its view reset, after any onItemMove calls.
        adapter.onItemTouchFinished()
    }
}
