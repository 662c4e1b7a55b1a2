/*
 * Lays out swipe menu entries in a horizontal row and passes a tap on any entry, together with
 * this menu, to the one registered listener. The swipe type is only stored and handed back.
 */
package com.zoho.creator.customviews.customrecyclerview.impl

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zoho.creator.customviews.customrecyclerview.interfaces.SwipeMenuItem
import com.zoho.creator.customviews.customrecyclerview.interfaces.SwipeMenuView

/** A row of menu items; a tap on one is told to the registered listener. */
class SwipeMenuViewImpl(context: Context) : LinearLayout(context), SwipeMenuView {

    private var swipeType = 0
    private var listener: SwipeMenuView.OnSwipeMenuViewClick? = null

    init {
        orientation = HORIZONTAL
    }

    override fun setSwipeType(swipeType: Int) {
        this.swipeType = swipeType
    }

    override fun getSwipeType(): Int = swipeType

    override fun registerSwipeMenuItemClickListener(listener: SwipeMenuView.OnSwipeMenuViewClick) {
        this.listener = listener
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        if (child is SwipeMenuItem<*>) {
            // The listener is read when the tap happens, not when the child is added, so a
            // listener registered later still gets taps, and a new registration replaces the old
            // one.
            child.setOnClickListener { listener?.onSwipeMenuItemClick(this, child) }
        }
    }
}
