/*
 * Holds three small view helpers for report screens. ListPopUpWindow is a focusable PopupWindow
 * whose content is a ListView of the given strings, styled once from a Builder when it is
 * constructed. RecyclerViewItemDecoration reserves one divider's thickness after each item and
 * draws the divider in that gap, following each child's translation and alpha, with hooks for
 * subclasses to reshape or skip dividers. ReportTooltip builds a bubble with an arrow under it,
 * measures it and shows it as a drop-down lifted above the anchor.
 */
package com.zoho.creator.ui.report.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.ZCBaseUtil

/** A popup list of choices (a comment's copy and delete). */
class ListPopUpWindow(context: Context, items: List<CharSequence>, builder: Builder) : PopupWindow(context) {

    /** The popup's look: its background colour and width. */
    class Builder {
        /**
         * Opaque white unless changed. It is read only while the popup is built, so setter calls
         * after that do not change an existing popup.
         */
        var backgroundColor: Int = 0xFFFFFFFF.toInt()
            private set
        var popupWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT
            private set

        fun setBackgroundColor(color: Int) {
            backgroundColor = color
        }

        fun setPopupWidth(width: Int) {
            popupWidth = width
        }
    }

    private val listView = ListView(context)

    init {
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
        contentView = listView
        width = builder.popupWidth
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable, so the popup takes key input, including back to dismiss it.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(builder.backgroundColor))
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        listView.onItemClickListener = listener
    }
}

/**
 * A divider under each row of a vertical list. Subclasses with [hasCustomDividers] move each
 * divider's bounds ([changeBounds]) and choose the rows that get one ([canDrawDivider]).
 */
open class RecyclerViewItemDecoration(context: Context, private val orientation: Int, private val divider: Drawable) :
    RecyclerView.ItemDecoration() {

    var hasCustomDividers = false
    /**
     * A divider with no intrinsic height, such as a ColorDrawable, which reports -1, gets 1 dp
     * instead.
     */
    private val dividerHeight = if (divider.intrinsicHeight > 0) divider.intrinsicHeight else ZCBaseUtil.dp2px(1, context)

    open fun changeBounds(child: View, index: Int, parent: RecyclerView, bounds: Rect) {
    }

    open fun canDrawDivider(mDivider: Drawable, child: View, parent: RecyclerView, index: Int): Boolean = true

    /**
     * True when the list can scroll either way, meaning its content overflows; a helper for
     * subclasses.
     */
    protected fun canScrollVertically(parent: RecyclerView): Boolean = parent.canScrollVertically(1) || parent.canScrollVertically(-1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The gap goes below each item in a vertical list and to the right of it in a horizontal
        // one. The last item gets the gap too, but onDraw leaves it empty.
        if (orientation == LinearLayout.VERTICAL) outRect.set(0, 0, 0, dividerHeight) else outRect.set(0, 0, dividerHeight, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The last row has no divider below it (a subclass may draw it in onDrawOver).
        for (index in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(index)
            if (canDrawDivider(divider, child, parent, index)) {
                drawDivider(c, parent, child, index)
            }
        }
    }

    protected fun drawDivider(c: Canvas, parent: RecyclerView, child: View, index: Int) {
        val bounds = Rect()
        if (orientation == LinearLayout.VERTICAL) {
            // Starts under the child's bottom margin and follows translationY, so a row that is
            // moving carries its divider with it.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY.toInt()
            bounds.set(parent.paddingLeft, top, parent.width - parent.paddingRight, top + dividerHeight)
        } else {
            val left = child.right + child.translationX.toInt()
            bounds.set(left, parent.paddingTop, left + dividerHeight, parent.height - parent.paddingBottom)
        }
        if (hasCustomDividers) {
            // The subclass edits the computed rect in place before it is applied.
            changeBounds(child, index, parent, bounds)
        }
        divider.bounds = bounds
        // The divider fades with its row: a child alpha of 0.5 gives 127.
        divider.alpha = (child.alpha * 255).toInt()
        divider.draw(c)
    }
}

/** A hint shown once beside a view (the comment input's mention hint): a bubble with an arrow. */
class ReportTooltip(private val context: Context, private val text: String) {
    private var xOffset = 0
    private var yOffset = 0
    private var maxXOffset = 0
    /**
     * Dark grey fill shared by the bubble and the arrow; a shadowColor of 0 means no outline.
     */
    private var tooltipColor = 0xFF424242.toInt()
    private var shadowColor = 0
    private var arrowMinStart = 0
    private var arrowMinEnd = 0

    fun setXOffset(offset: Int) {
        xOffset = offset
    }

    fun setyOffset(offset: Int) {
        yOffset = offset
    }

    fun setMaxXOffset(offset: Int) {
        maxXOffset = offset
    }

    fun setTooltipColor(color: Int) {
        tooltipColor = color
    }

    fun setShadowColor(color: Int) {
        shadowColor = color
    }

    fun setTooltipArrowMinOffsets(start: Int, end: Int) {
        arrowMinStart = start
        arrowMinEnd = end
    }

    /** Shows the hint above [anchor]; a tap dismisses it. */
    fun show(anchor: View): PopupWindow {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val bubble = TextView(context)
        bubble.text = text
        bubble.setTextColor(0xFFFFFFFF.toInt())
        val padding = ZCBaseUtil.dp2px(10, context)
        bubble.setPadding(padding, padding, padding, padding)
        bubble.background = GradientDrawable().apply {
            setColor(tooltipColor)
            cornerRadius = padding / 2f
            // The outline is 1 px in shadowColor and is added only when a shadow colour was set.
            if (shadowColor != 0) setStroke(1, shadowColor)
        }
        layout.addView(bubble)
        val arrow = CustomTooltipArrowView(context)
        arrow.setFillColorArrow(tooltipColor)
        val arrowSize = ZCBaseUtil.dp2px(8, context)
        layout.addView(arrow, LinearLayout.LayoutParams(arrowSize * 2, arrowSize).apply {
            // The arrow sits at least the bubble's 10 dp padding in from the start, or
            // arrowMinStart if that is larger.
            marginStart = maxOf(arrowMinStart, padding)
            marginEnd = arrowMinEnd
        })
        val popup = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.isOutsideTouchable = true
        // A tap on the bubble dismisses it, and so does a touch outside it.
        layout.setOnClickListener { popup.dismiss() }
        // Measured without limits so that measuredHeight is known before the popup is placed.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The bubble keeps within maxXOffset of the anchor's start, whatever the x offset asked.
        val x = if (xOffset < 0) maxOf(xOffset, -maxXOffset) else minOf(xOffset, maxXOffset)
        // The x offset is clamped to the range from -maxXOffset to maxXOffset: 50 with a maximum
        // of 30 gives 30, and -50 gives -30. The negative y offset lifts the popup from below the
        // anchor to above it, by its own height plus the anchor's height plus yOffset. For
        // example, 120 + 48 + 0 moves it 168 px up, so its bottom meets the anchor's top, and a
        // positive yOffset raises it further.
        popup.showAsDropDown(anchor, x, -(layout.measuredHeight + anchor.height + yOffset), Gravity.START)
        // Returned so that the caller can dismiss it early.
        return popup
    }
}
