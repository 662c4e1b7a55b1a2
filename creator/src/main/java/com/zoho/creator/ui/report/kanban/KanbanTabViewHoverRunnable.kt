/*
 * Reports a long hover when a dragged item stays over the same tab for 1150 ms. It checks the
 * hovered position stored at start against the listener's current one. stopRunnable resets the
 * stored position to -1, so a run that has already started does nothing.
 */
package com.zoho.creator.ui.report.kanban

import android.os.Handler

class KanbanTabViewHoverRunnable(private val tabViewHoverListener: TabViewHoverListener) : Runnable {

    interface TabViewHoverListener {

        fun onLongHoverOnTab()

        fun getCurrentHoveredTabPosition(): Int
    }

    private val mHandler: Handler = Handler()

    private var initialyHoveredTabPosition: Int = -1

    override fun run() {
        // -1 means no hover is being tracked, and a different current tab cancels the callback.
        if (initialyHoveredTabPosition != -1 && initialyHoveredTabPosition == tabViewHoverListener.getCurrentHoveredTabPosition() ) {
            tabViewHoverListener.onLongHoverOnTab()
        }
    }

    fun startRunnable(tabPosition: Int) {
        initialyHoveredTabPosition = tabPosition
        mHandler.postDelayed(this, 1150)
    }

    fun stopRunnable() {
        initialyHoveredTabPosition = -1
        mHandler.removeCallbacks(this)
    }
}
