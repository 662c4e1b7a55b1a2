package com.zoho.creator.ui.report.listreport

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * The table report's record summary sheet: along the bottom in portrait, along the end in landscape
 * ([bottomSheetWidth] wide). Its leading edge (the top, or the start in landscape) is a handle that
 * drags the sheet larger or smaller; the [bottomSheetInterface] is told as the drag goes.
 */
class BottomSheetLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface BottomSheetInterface {
        fun onDrag()

        fun onDragStart()

        fun onDragEnd()
    }

    var bottomSheetInterface: BottomSheetInterface? = null
    private var isLandscape = false
    private var lastTouch = 0f
    private val handleSize = ZCBaseUtil.dp2px(24, context)

    /** The sheet's width in landscape: half the screen. */
    val bottomSheetWidth: Int
        get() = resources.displayMetrics.widthPixels / 2

    /** Lays the sheet along the end (landscape) or the bottom (portrait), over half the screen. */
    fun setOrientation(landscape: Boolean) {
        isLandscape = landscape
        val params = (layoutParams as? LayoutParams) ?: LayoutParams(0, 0)
        if (landscape) {
            params.width = bottomSheetWidth
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.END
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = resources.displayMetrics.heightPixels / 2
            params.gravity = Gravity.BOTTOM
        }
        layoutParams = params
    }

    private fun isOnHandle(event: MotionEvent) = (if (isLandscape) event.x else event.y) < handleSize

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        (event.actionMasked == MotionEvent.ACTION_DOWN && isOnHandle(event)) || super.onInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val position = if (isLandscape) event.rawX else event.rawY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!isOnHandle(event)) {
                    return super.onTouchEvent(event)
                }
                lastTouch = position
                bottomSheetInterface?.onDragStart()
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging the leading edge towards the far side shrinks the sheet.
                val change = (lastTouch - position).toInt()
                lastTouch = position
                val params = layoutParams
                if (isLandscape) {
                    params.width = (params.width + change).coerceIn(handleSize, resources.displayMetrics.widthPixels)
                } else {
                    params.height = (params.height + change).coerceIn(handleSize, resources.displayMetrics.heightPixels)
                }
                layoutParams = params
                bottomSheetInterface?.onDrag()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> bottomSheetInterface?.onDragEnd()
        }
        return true
    }
}
