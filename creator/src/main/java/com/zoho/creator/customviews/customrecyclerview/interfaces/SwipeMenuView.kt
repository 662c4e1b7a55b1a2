package com.zoho.creator.customviews.customrecyclerview.interfaces

/** The menu behind a row, shown when the row is swiped aside. */
interface SwipeMenuView {

    /** How the menu is revealed (a type number the rows choose). */
    fun setSwipeType(swipeType: Int)

    fun getSwipeType(): Int

    fun registerSwipeMenuItemClickListener(listener: OnSwipeMenuViewClick)

    interface OnSwipeMenuViewClick {
        fun onSwipeMenuItemClick(swipeMenuView: SwipeMenuView, swipeMenuItem: SwipeMenuItem<*>)
    }
}
