package com.zoho.creator.ui.base

import android.view.MotionEvent
import android.view.View

/** A view that wants to know of touches outside it (for example to close a menu). */
interface OutsideTouchTarget {
    fun getTargetView(): View?

    /** True when the target cares about this touch at all. */
    fun interceptTouchEvent(event: MotionEvent): Boolean

    /** True consumes the touch. */
    fun onOutsideTouchDetected(): Boolean
}
