package com.zoho.creator.ui.report.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/** A scroll view that leaves touches to its content while the calendar's day view picks a time range. */
class CustomScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    /** The day view, which is picking a time range (its drags select rather than scroll). */
    interface DayviewAddEventListener {
        fun isAddEventMode(): Boolean
    }

    private var dayviewAddEventListener: DayviewAddEventListener? = null

    fun setDayviewAddEventListener(listener: DayviewAddEventListener?) {
        dayviewAddEventListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        dayviewAddEventListener?.isAddEventMode() != true && super.onInterceptTouchEvent(ev)
}
