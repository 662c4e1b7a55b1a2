/*
 * Repeats a horizontal auto-scroll for as long as a drag asks for one by posting itself again and
 * again. startAutoScroll stores the direction and scroll type and posts the first tick only if no
 * loop is running. Each tick either jumps one column through the listener, no sooner than 1200 ms
 * after the last jump, or scrolls a fixed pixel step and reposts on the target view's next
 * animation frame. stopAutoScroll clears the running flag and removes pending ticks from both
 * queues.
 */
package com.zoho.creator.ui.report.kanban

import android.content.Context
import android.os.Handler
import android.view.View
import androidx.core.view.ViewCompat
import com.zoho.creator.ui.base.ZCBaseUtil

class AutoScroller(
    mContext: Context,
    private val autoScrollListner: AutoScrollListner
) : Runnable {
    companion object {
        const val SCROLL_BY_COLUMN = 501
        const val SCROLL_BY_VALUE = 502
    }

    private var mHorizontalScrollTarget: View? = null
    /**
     * The no-argument Handler is tied to the looper of the thread that creates this object.
     */
    private val mHandler = Handler()
    private var mLastScrollTime: Long = 0
    var isAutoScrolling = false
        private set
    private var valueToScroll = 10
    private var scrollType = 0
    private var autoScrollDirection = AutoScrollDirection.NONE

    init {
        // Turns 10 dp into pixels. This is the step for each animation frame in value mode.
        valueToScroll = ZCBaseUtil.dpToPx(valueToScroll, mContext)
    }

    override fun run() {
        handleAutoScrollDirection(scrollType)
    }

    /**
     * While a loop is running, calls here only swap the direction and type, and the next tick uses
     * them.
     */
    fun startAutoScroll(autoScrollDirection: AutoScrollDirection, scrollType: Int) {
        this.autoScrollDirection = autoScrollDirection
        this.scrollType = scrollType
        if (!isAutoScrolling) {
            isAutoScrolling = true
            // The first tick waits 300 ms for column jumps and 5 ms for value scrolling.
            mHandler.postDelayed(this, if (scrollType == SCROLL_BY_COLUMN) 300 else 5)
        }
    }

    private fun handleAutoScrollDirection(scrollType: Int) {
        when (autoScrollDirection) {
            AutoScrollDirection.LEFT -> {
                if (scrollType == SCROLL_BY_COLUMN) {
                    autoScrollByColumnInDragMode(-1)
                } else if (scrollType == SCROLL_BY_VALUE) {
                    autoScroll(-valueToScroll)
                }
            }

            AutoScrollDirection.RIGHT -> {
                if (scrollType == SCROLL_BY_COLUMN) {
                    autoScrollByColumnInDragMode(1)
                } else if (scrollType == SCROLL_BY_VALUE) {
                    autoScroll(valueToScroll)
                }
            }

            // NONE posts no next tick.
            AutoScrollDirection.NONE -> {
            }
        }
    }

    private fun autoScroll(value: Int) {
        // With no target view set, value scrolling stops without reposting.
        if (mHorizontalScrollTarget != null && isAutoScrolling) {
            autoScrollListner.autoScroll(value)
            ViewCompat.postOnAnimation(mHorizontalScrollTarget!!, this)
        }
    }

    private fun autoScrollByColumnInDragMode(value: Int) {
        if (isAutoScrolling) {
            // If the last jump was 300 ms ago, this tick only reposts for another 1200 ms and does
            // not scroll.
            if ((System.currentTimeMillis() - mLastScrollTime) < 1200) {
                mHandler.postDelayed(this, 1200)
                // Skip scrolling to previous or next if there is not enough gap between the scrollings.
                return
            }
            mLastScrollTime = System.currentTimeMillis()
            autoScrollListner.autoScrollByColumn(value)
            mHandler.postDelayed(this, 1200)
        }
    }

    fun stopAutoScroll() {
        // Clears the flag and removes any tick that is already posted.
        isAutoScrolling = false
        mHandler.removeCallbacks(this)
        // Value-mode ticks sit on the target view's queue, so that queue is cleared too.
        mHorizontalScrollTarget?.removeCallbacks(this)
    }

    fun setHorizontalScrollTarget(view: View?) {
        mHorizontalScrollTarget = view
    }

    enum class AutoScrollDirection {
        RIGHT,
        LEFT,
        NONE
    }

    interface AutoScrollListner{
        fun autoScroll(incrementCount : Int)
        fun autoScrollByColumn(incrementCount : Int)
    }

}
