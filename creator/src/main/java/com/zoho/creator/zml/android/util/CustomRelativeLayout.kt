/*
 * RelativeLayout that can stop its ancestors from intercepting its touches and reports
 * configuration changes to a listener from a posted runnable.
 */
package com.zoho.creator.zml.android.util

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class CustomRelativeLayout(context: Context, attributeSet: AttributeSet?): RelativeLayout(context, attributeSet), IView {

    private var onConfigChangeListener: OnConfigChangeListener? = null

    /** While set (a zoomed chart is being moved), touches are kept from the parents. */
    var interceptParentTouch = false

    fun setOnConfigChangeListener(listener: OnConfigChangeListener?) {
        onConfigChangeListener = listener
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (interceptParentTouch) {
            // Requested on every event because a parent clears this request when a new gesture
            // begins with ACTION_DOWN.
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // let captures the current listener, so the posted call still reaches it even if it is
        // replaced before the runnable runs.
        onConfigChangeListener?.let {
            post{it.onConfigChanged(this, newConfig)}
        }
    }

}
