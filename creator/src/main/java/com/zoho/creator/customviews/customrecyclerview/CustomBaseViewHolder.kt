package com.zoho.creator.customviews.customrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row that may open swipe menus on its left or right (in its SwipeMenuLayout) and be dragged. */
abstract class CustomBaseViewHolder(itemView: View, val baseSwipeMenuLayout: SwipeMenuLayout?) : RecyclerView.ViewHolder(itemView) {

    open fun isDragEnabled(): Boolean = false

    open fun isLeftSwipeMenuExists(): Boolean = false

    open fun isRightSwipeMenuExists(): Boolean = false

    /** The part of the row's width a swipe must cover to act (0.5 is half). */
    open fun getSwipeThreshold(): Float = 0.5f
}

/** A row with no swipe menu (headers, plain items). */
open class CustomBaseViewHolderWithoutSwipe(itemView: View) : CustomBaseViewHolder(itemView, null) {
    lateinit var textView: android.widget.TextView
    lateinit var headerTextView: android.widget.TextView
}

/** A plain view holder for rows that need no fields of their own. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
