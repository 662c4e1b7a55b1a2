/*
 * Reserves a strip about one density-scaled pixel tall below each row and paints it, using the
 * section colour under rows that the listener marks as headers. hasDivider decides both the offset
 * in getItemOffsets and the painting in onDraw, so the reserved space and the drawing always
 * agree. The last row, and a row just above a section header, get a divider only when the matching
 * flag is enabled; both flags start true.
 */
package com.zoho.creator.customviews.customrecyclerview.itemdecorator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A one-pixel divider under rows, in the section header colour under headers. */
class SectionBasedAdapterItemDividerDecoration(context: Context, dividerColor: Int, sectionDividerColor: Int, private val listener: AdapterListener) :
    RecyclerView.ItemDecoration() {

    interface AdapterListener {
        fun isSectionBasedAdapter(): Boolean

        fun isSectionHeader(position: Int): Boolean
    }

    /**
     * Density is truncated to an Int, so 2.75 gives 2, and a density below 1 still gives 1.
     */
    private val height = Math.max(1, context.resources.displayMetrics.density.toInt())
    private val itemPaint = Paint().apply { color = dividerColor }
    private val sectionPaint = Paint().apply { color = sectionDividerColor }
    private var lastItemDividerEnabled = true
    private var lastSectionItemDividerEnabled = true

    fun setLastItemDividerEnabled(enabled: Boolean) {
        lastItemDividerEnabled = enabled
    }

    fun setLastSectionItemDividerEnabled(enabled: Boolean) {
        lastSectionItemDividerEnabled = enabled
    }

    private fun hasDivider(position: Int, count: Int): Boolean {
        if (position == RecyclerView.NO_POSITION) return false
        if (position == count - 1) return lastItemDividerEnabled
        // The header check looks one position ahead, so the row just before a header counts as the
        // last row of its section.
        if (listener.isSectionBasedAdapter() && listener.isSectionHeader(position + 1)) return lastSectionItemDividerEnabled
        return true
    }

    override fun getItemOffsets(outRect: android.graphics.Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(0, 0, 0, if (hasDivider(position, state.itemCount)) height else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (!hasDivider(position, state.itemCount)) continue
            // The colour is chosen by the row itself, so a header row's own divider uses
            // sectionPaint.
            val paint = if (listener.isSectionBasedAdapter() && listener.isSectionHeader(position)) sectionPaint else itemPaint
            canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
        }
    }
}
