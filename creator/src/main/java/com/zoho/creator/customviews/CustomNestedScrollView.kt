/*
 * A NestedScrollView that, after drawing its children, calls an optional listener with itself and
 * the canvas, so the listener draws on top of the content.
 */
package com.zoho.creator.customviews

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.zoho.creator.customviews.interfaces.OnDispatchDrawListener

/** A nested scroll view that lets a listener draw over its content. */
class CustomNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {

    private var onDispatchDrawListener: OnDispatchDrawListener? = null

    fun setOnDispatchDrawListener(listener: OnDispatchDrawListener?) {
        onDispatchDrawListener = listener
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn first; calling the listener afterwards puts its drawing above
        // them.
        super.dispatchDraw(canvas)
        onDispatchDrawListener?.onDispatchDraw(this, canvas)
    }
}
