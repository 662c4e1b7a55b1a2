/*
 * Built through create, with withMessage and the setters, then shown with show. Each show makes a
 * new TextView and a focusable PopupWindow, so a setting made after a show only affects later
 * shows.
 */
package com.zoho.creator.zml.android.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

/** A small message shown under a view until the user touches outside it. */
class Tooltip private constructor(private val context: Context) {

    private var message: CharSequence = ""
    private var elevation = 0
    private var maxXOffset = 0

    fun withMessage(message: CharSequence): Tooltip {
        this.message = message
        return this
    }

    fun setTooltipElevation(elevation: Int) {
        this.elevation = elevation
    }

    /** The tooltip is moved sideways by at most this many pixels to stay on screen. */
    fun setMaxXOffset(offset: Int) {
        maxXOffset = offset
    }

    fun show(anchor: View) {
        val padding = ZMLUtil.dpToPx(8)
        val textView = TextView(context)
        textView.text = message
        textView.setTextColor(Color.WHITE)
        textView.setPadding(padding, padding / 2, padding, padding / 2)
        textView.background = ZMLUtil.getGradientDrawable(Color.parseColor("#E6333333"), 0, padding / 2f)
        // -2 is WRAP_CONTENT for both sizes. The true flag makes the popup focusable, and together
        // with isOutsideTouchable an outside touch dismisses it.
        val popup = PopupWindow(textView, -2, -2, true)
        popup.elevation = elevation.toFloat()
        popup.isOutsideTouchable = true
        // Measuring with unspecified specs gives the text's natural width before the popup exists.
        textView.measure(0, 0)
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val overflow = location[0] + textView.measuredWidth - ZMLUtil.getDeviceWidth()
        // Example: an anchor at x 900, a text 300 wide and a screen 1080 wide give an overflow of
        // 120. With maxXOffset 50 the popup moves left by 50; with the default 0 it does not move.
        val xOffset = if (overflow > 0) -minOf(overflow, maxXOffset) else 0
        popup.showAsDropDown(anchor, xOffset, 0)
    }

    companion object {
        fun create(context: Context) = Tooltip(context)
    }
}
