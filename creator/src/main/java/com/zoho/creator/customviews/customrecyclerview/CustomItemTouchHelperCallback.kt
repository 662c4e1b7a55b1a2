package com.zoho.creator.customviews.customrecyclerview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press dragging of the rows whose holder allows it; the adapter's rows swap places as they
 * are dragged. Swipes belong to the rows' own SwipeMenuLayout.
 */
class CustomItemTouchHelperCallback(private val recyclerView: CustomRecyclerView) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragEnabled = (viewHolder as? CustomBaseViewHolder)?.isDragEnabled() ?: false
        return makeMovementFlags(if (dragEnabled) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        recyclerView.adapter?.notifyItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return (viewHolder as? CustomBaseViewHolder)?.getSwipeThreshold() ?: super.getSwipeThreshold(viewHolder)
    }
}
