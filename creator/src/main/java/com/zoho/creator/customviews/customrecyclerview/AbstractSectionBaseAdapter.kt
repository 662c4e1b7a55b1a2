package com.zoho.creator.customviews.customrecyclerview

import android.view.ViewGroup

/**
 * An adapter of sections, each a header row followed by its item rows. Positions run through
 * the headers and items in order; S and I name the section and item types of the subclass.
 */
abstract class AbstractSectionBaseAdapter<VH : CustomBaseViewHolder, S, I> : AbstractBaseAdapter<VH>() {

    abstract fun getSectionCount(): Int

    abstract fun getItemCountForSection(sectionIndex: Int): Int

    abstract fun getShouldPinHeader(): Boolean

    abstract fun onCreateViewHolderForSection(parent: ViewGroup?, sectionIndex: Int): VH

    abstract fun onCreateViewHolderForItem(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindViewHolderForSection(holder: VH, sectionIndex: Int)

    abstract fun onBindViewHolderForItem(holder: VH, sectionIndex: Int, itemIndex: Int)

    override fun isSectionBasedAdapter(): Boolean = true

    override fun getItemCount(): Int = (0 until getSectionCount()).sumOf { 1 + getItemCountForSection(it) }

    /** The section and item of a position; the item is -1 for the section's header row. */
    fun getSectionAndItem(position: Int): Pair<Int, Int> {
        var remaining = position
        for (section in 0 until getSectionCount()) {
            val rows = 1 + getItemCountForSection(section)
            if (remaining < rows) {
                return Pair(section, remaining - 1)
            }
            remaining -= rows
        }
        throw IndexOutOfBoundsException("No row at $position")
    }

    override fun isSectionHeader(position: Int): Boolean = getSectionAndItem(position).second == -1

    /** Header rows have view type -1 - section (one per section), items 0. */
    override fun getItemViewType(position: Int): Int {
        val (section, item) = getSectionAndItem(position)
        return if (item == -1) -1 - section else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (viewType < 0) onCreateViewHolderForSection(parent, -1 - viewType) else onCreateViewHolderForItem(parent, viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val (section, item) = getSectionAndItem(position)
        if (item == -1) onBindViewHolderForSection(holder, section) else onBindViewHolderForItem(holder, section, item)
    }

    /** Closes an open swipe menu by rebinding every row. */
    fun smoothCloseSwipeMenu() {
        notifyDataSetChanged()
    }
}
