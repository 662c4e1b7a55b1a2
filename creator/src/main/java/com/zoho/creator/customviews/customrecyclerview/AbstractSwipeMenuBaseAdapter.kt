package com.zoho.creator.customviews.customrecyclerview

import android.view.ViewGroup

/** An adapter of rows with swipe menus: subclasses give the content rows by position. */
abstract class AbstractSwipeMenuBaseAdapter<VH : CustomBaseViewHolder> : AbstractBaseAdapter<VH>() {

    abstract val childAdapterItemCount: Int

    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindViewHolderForSwipeItem(holder: VH, position: Int)

    abstract fun getItemViewTypeForContent(position: Int): Int

    override fun getItemCount(): Int = childAdapterItemCount

    override fun getItemViewType(position: Int): Int = getItemViewTypeForContent(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = onCreateContentViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.baseSwipeMenuLayout?.smoothCloseSwipeMenu()
        onBindViewHolderForSwipeItem(holder, position)
    }

    /** Closes the open swipe menus: binding a row closes its menu, so every row is bound again. */
    fun smoothCloseSwipeMenu() {
        notifyDataSetChanged()
    }

    fun closeSwipeMenu() = smoothCloseSwipeMenu()
}
