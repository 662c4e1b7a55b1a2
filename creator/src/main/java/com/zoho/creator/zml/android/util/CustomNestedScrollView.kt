package com.zoho.creator.zml.android.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.widget.NestedScrollView

/**
 * Vertical scroll view that can optionally leave sideways swipes to its children instead of
 * intercepting them.
 */
class CustomNestedScrollView : NestedScrollView {

    private var isNeedToAvoidHorizontalScroll: Boolean = false
    private var mTouchSlop = 0
    private var downX = 0f
    private var downY = 0f
    private var isHorizontalSwipeDetected = false

    fun setNeedToAvoidHorizontalScroll(isNeedToAvoidHorizontalScroll: Boolean){
        this.isNeedToAvoidHorizontalScroll = isNeedToAvoidHorizontalScroll
    }

    constructor(context: Context): super(context){
        initialize(context)
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        initialize(context)
    }
    private fun initialize(context: Context){
        // Movements below this density-scaled distance are not treated as deliberate drags.
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }


    /**
     * While the flag is on, DOWN records the start point and MOVE compares horizontal travel with
     * the touch slop and the vertical travel. Once it exceeds both, this returns false and the child
     * keeps the gesture. For example, with a slop of 8, a 10px sideways move is not intercepted.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isNeedToAvoidHorizontalScroll) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                    isHorizontalSwipeDetected = false
                }

                MotionEvent.ACTION_MOVE -> {
                    // Calculate the horizontal and vertical movement since touch was initiated
                    val deltaX = Math.abs(ev.x - downX)
                    val deltaY = Math.abs(ev.y - downY)
                    // This is re-evaluated on every move, so drifting back within the slop of
                    // downX allows interception again.
                    isHorizontalSwipeDetected = deltaX > mTouchSlop && deltaX > deltaY
                }
            }

            // Only intercept if horizontal swipe is NOT detected
            return !isHorizontalSwipeDetected && super.onInterceptTouchEvent(ev)
        } else {
            return super.onInterceptTouchEvent(ev)
        }
    }


    /**
     * Every scroll change is forwarded after the base class has handled it.
     */
    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        super.onScrollChanged(left, top, oldLeft, oldTop)
        if (onScrollListener != null && onScrollListener != null) {
            onScrollListener!!.onScrollChanged(left, top, oldLeft, oldTop)
        }
    }

    interface OnScrollListener {
        fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int)
    }

    var onScrollListener: OnScrollListener? = null

}
