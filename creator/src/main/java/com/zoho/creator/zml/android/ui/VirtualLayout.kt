/*
 * Lays out its children in one column or one row by its own measuring rules. onMeasure dispatches
 * by orientation: fixed and wrapping children are measured first, then weighted ones, then filling
 * ones. Each later group is sized from the room the earlier ones leave, so measuring order can
 * differ from child order. onLayout then places children one after another in child order, offset
 * by gravity. addView and updateChild tag each child with R.id.elementParent pointing back to this
 * layout, and setUsedWidthInWeightedLayout must be called before measuring to change weighted
 * widths.
 */
package com.zoho.creator.zml.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.zoho.creator.zml.android.R
import com.zoho.creator.zml.android.util.IView

/**
 * The layout of ZML rows and columns: children stacked vertically (orientation 100) or placed side
 * by side (101). Widths may be fixed, wrap, fill (-3 or MATCH_PARENT) or a percentage (width 0 with
 * a weight, taken from the width left after setUsedWidthInWeightedLayout). Children are aligned by
 * their gravity, or else by this layout's own.
 */
open class VirtualLayout(context: Context) : ViewGroup(context), IZMLView, IZMLViewGroup {

    /**
     * Any value other than HORIZONTAL measures and lays out as a column.
     */
    var orientation = VERTICAL
    /** Side by side, every child takes the height of the tallest. */
    var isMeasureWithLargestChild = false
    /**
     * This is subtracted only from the room of weighted children placed side by side. Weights in a
     * column ignore it.
     */
    private var usedWidthInWeightedLayout = 0

    /** Width (dividers) that percentages are not taken from. */
    fun setUsedWidthInWeightedLayout(width: Int) {
        usedWidthInWeightedLayout = width
    }

    /**
     * This counts every child, GONE ones included.
     */
    override val internalChildCount get() = childCount

    /**
     * The element must be a View. The tag lets the child find the layout that holds it.
     */
    override fun addView(view: IView) {
        val child = view as View
        child.setTag(R.id.elementParent, this)
        addView(child)
    }

    /**
     * The new child takes the old one's index, so its place in the row or column is kept. If
     * oldChild is not a child here, nothing changes and newChild is not added.
     */
    override fun updateChild(newChild: IView, oldChild: IView) {
        val index = indexOfChild(oldChild as View)
        if (index != -1) {
            removeViewAt(index)
            (newChild as View).setTag(R.id.elementParent, this)
            addView(newChild, index)
        }
    }

    /**
     * Both default params wrap content in each direction.
     */
    override fun getDefaultLayoutParams() = VirtualLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateDefaultLayoutParams() = VirtualLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?) = VirtualLayoutParams(context, attrs)

    /**
     * This copies margins and, from VirtualLayoutParams, the weight, gravities and scale flag.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams) = VirtualLayoutParams(p)

    /**
     * Params that fail this check are converted by ViewGroup through generateLayoutParams, which
     * is what lets params cast every child's params.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is VirtualLayoutParams

    private fun params(child: View) = child.layoutParams as VirtualLayoutParams

    /**
     * MATCH_PARENT (-1) and FILL (-3) both mean fill.
     */
    private fun isFill(size: Int) = size == LayoutParams.MATCH_PARENT || size == FILL

    /** A fixed size larger than the room is scaled down with its other side, when the child asks for it. */
    private fun fixedSize(lp: VirtualLayoutParams, room: Int): Pair<Int, Int> {
        if (lp.scaleToFit && lp.width > 0 && lp.width > room && room > 0) {
            return Pair(room, if (lp.height > 0) (lp.height.toLong() * room / lp.width).toInt() else lp.height)
        }
        return Pair(lp.width, lp.height)
    }

    /**
     * Leftover room can go negative once earlier children and margins are taken, so the size is
     * clamped to 0.
     */
    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(maxOf(size, 0), MeasureSpec.EXACTLY)

    /**
     * An unspecified parent sets no limit. Otherwise the child may take at most the room.
     */
    private fun wrap(mode: Int, room: Int) =
        if (mode == MeasureSpec.UNSPECIFIED) MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        else MeasureSpec.makeMeasureSpec(maxOf(room, 0), MeasureSpec.AT_MOST)

    /** The height spec of a child: fixed, filling (only when this layout's height is exact) or wrapping. */
    private fun heightSpec(lp: VirtualLayoutParams, height: Int, heightMode: Int, room: Int): Int = when {
        height >= 0 -> exactly(height)
        isFill(height) && heightMode == MeasureSpec.EXACTLY -> exactly(room)
        else -> wrap(heightMode, room)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (orientation == HORIZONTAL) measureHorizontal(widthMeasureSpec, heightMeasureSpec) else measureVertical(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * A child's width is fixed when above 0. With width 0 and a weight, it is a percentage of the
     * inner width: 1000 px at weight 25 with 10 px margins each side gives 250 − 20 = 230.
     * Otherwise it fills the room or wraps; width 0 with no weight wraps.
     */
    private fun measureVertical(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val innerWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val innerHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        val children = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }
        // Children that fill the height share what the others leave, as filling widths do side by side.
        val filling = children.filter { isFill(params(it).height) && heightMode == MeasureSpec.EXACTLY }
        var totalHeight = 0
        var maxWidth = 0
        // The non-filling children are measured first, then the filling ones, each group in child
        // order, so filling children see only the height the others left.
        for (child in children - filling.toSet() + filling) {
            val lp = params(child)
            val room = innerWidth - lp.leftMargin - lp.rightMargin
            val (width, height) = fixedSize(lp, room)
            val widthSpec = when {
                width > 0 -> exactly(width)
                width == 0 && lp.layoutWeight > 0 && widthMode != MeasureSpec.UNSPECIFIED -> exactly((innerWidth * lp.layoutWeight / 100).toInt() - lp.leftMargin - lp.rightMargin)
                isFill(width) && widthMode != MeasureSpec.UNSPECIFIED -> exactly(room)
                else -> wrap(widthMode, room)
            }
            // Each filling child takes an even share of the height still left. With 900 px inner
            // height, 300 px used and two filling children, the first gets 600 / 2 = 300 minus its
            // margins. The second then gets whatever remains, divided by 1.
            val heightSpec = if (child in filling) exactly((innerHeight - totalHeight) / (filling.size - filling.indexOf(child)) - lp.topMargin - lp.bottomMargin)
                else heightSpec(lp, height, heightMode, innerHeight - totalHeight - lp.topMargin - lp.bottomMargin)
            child.measure(widthSpec, heightSpec)
            // Heights are summed with margins, so the next filling share and the layout's own
            // height both include them.
            totalHeight += child.measuredHeight + lp.topMargin + lp.bottomMargin
            maxWidth = maxOf(maxWidth, child.measuredWidth + lp.leftMargin + lp.rightMargin)
        }
        // resolveSize returns the exact size when exact, and otherwise the content size, capped by
        // an AT_MOST limit.
        setMeasuredDimension(resolveSize(maxWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    /**
     * Children are measured in three passes: fixed and wrapping widths, then weighted, then
     * filling. A fourth pass stretches heights to the row where asked.
     */
    private fun measureHorizontal(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val innerWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val innerHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        val children = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }
        // Weighted and filling widths need a bounded width. Under UNSPECIFIED they go to the first
        // pass, where a width of 0 is measured as exactly 0 and a filling width wraps.
        val weighted = children.filter { params(it).width == 0 && params(it).layoutWeight > 0 && widthMode != MeasureSpec.UNSPECIFIED }
        val filling = children.filter { isFill(params(it).width) && widthMode != MeasureSpec.UNSPECIFIED }
        var usedWidth = 0
        // In this pass each child's room is the inner width minus what the earlier children in it
        // used.
        for (child in children - weighted.toSet() - filling.toSet()) {
            val lp = params(child)
            val (width, height) = fixedSize(lp, innerWidth - usedWidth - lp.leftMargin - lp.rightMargin)
            // Any width of 0 or more is exact, which includes 0 with no weight.
            val widthSpec = if (width >= 0) exactly(width) else wrap(widthMode, innerWidth - usedWidth - lp.leftMargin - lp.rightMargin)
            child.measure(widthSpec, heightSpec(lp, height, heightMode, innerHeight - lp.topMargin - lp.bottomMargin))
            usedWidth += child.measuredWidth + lp.leftMargin + lp.rightMargin
        }
        // The total is at least 100, so weights act as percentages. Weights of 30 and 50 over 1000
        // px give 300 and 500. Weights of 60 and 60 sum to 120, so each gets 500.
        val totalWeight = maxOf(100f, weighted.sumOf { params(it).layoutWeight.toDouble() }.toFloat())
        // Weighted widths are taken from the inner width less only the dividers' width. They
        // ignore what the first pass used.
        val weightedRoom = innerWidth - usedWidthInWeightedLayout
        for (child in weighted) {
            val lp = params(child)
            val width = (weightedRoom * lp.layoutWeight / totalWeight).toInt() - lp.leftMargin - lp.rightMargin
            child.measure(exactly(width), heightSpec(lp, lp.height, heightMode, innerHeight - lp.topMargin - lp.bottomMargin))
            usedWidth += child.measuredWidth + lp.leftMargin + lp.rightMargin
        }
        // Filling children split what is left evenly, never below 0. With 1000 px inner width, 700
        // used and two filling children, each gets 150 before margins, and any remainder of the
        // division stays unused.
        val fillWidth = if (filling.isEmpty()) 0 else maxOf(innerWidth - usedWidth, 0) / filling.size
        for (child in filling) {
            val lp = params(child)
            child.measure(exactly(fillWidth - lp.leftMargin - lp.rightMargin), heightSpec(lp, lp.height, heightMode, innerHeight - lp.topMargin - lp.bottomMargin))
            usedWidth += child.measuredWidth + lp.leftMargin + lp.rightMargin
        }
        // The row is as tall as the tallest child with margins, or the full inner height when this
        // layout's height is exact.
        var rowHeight = children.maxOfOrNull { it.measuredHeight + params(it).topMargin + params(it).bottomMargin } ?: 0
        if (heightMode == MeasureSpec.EXACTLY) {
            rowHeight = innerHeight
        }
        for (child in children) {
            val lp = params(child)
            // Only non-fixed heights are stretched: filling ones always, wrapping ones when
            // isMeasureWithLargestChild is set. Each keeps its measured width and gets the row
            // height less its margins.
            if (lp.height < 0 && (isFill(lp.height) || isMeasureWithLargestChild)) {
                child.measure(exactly(child.measuredWidth), exactly(rowHeight - lp.topMargin - lp.bottomMargin))
            }
        }
        // The width is the sum of the widths used, margins included.
        setMeasuredDimension(resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    /** Where a child of the given size starts in the room, by gravity (110/120 start, 111/121 centre, 112/122 end). */
    private fun offset(gravity: Int, room: Int, size: Int) = when (gravity % 10) {
        // For example, gravity 121 with a room of 100 and a size of 40 gives 30. Any other last
        // digit, including an unset 0, starts at 0.
        1 -> (room - size) / 2
        2 -> room - size
        else -> 0
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // This layout's own params give the gravity of the whole run along its axis, and the
        // default cross-axis gravity for its children. When it has no VirtualLayoutParams, both
        // are 0, meaning start.
        val own = layoutParams as? VirtualLayoutParams
        val innerWidth = r - l - paddingLeft - paddingRight
        val innerHeight = b - t - paddingTop - paddingBottom
        val children = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }
        if (orientation == HORIZONTAL) {
            val contentWidth = children.sumOf { it.measuredWidth + params(it).leftMargin + params(it).rightMargin }
            // Content wider than the room starts at the left padding rather than being shifted
            // left.
            var x = paddingLeft + maxOf(0, offset(own?.horizontalGravity ?: 0, innerWidth, contentWidth))
            for (child in children) {
                val lp = params(child)
                // A child's own vertical gravity wins. A value of 0 means unset and falls back to
                // this layout's.
                val gravity = if (lp.verticalGravity != 0) lp.verticalGravity else own?.verticalGravity ?: 0
                val y = paddingTop + lp.topMargin + offset(gravity, innerHeight - lp.topMargin - lp.bottomMargin, child.measuredHeight)
                x += lp.leftMargin
                child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
                x += child.measuredWidth + lp.rightMargin
            }
        } else {
            val contentHeight = children.sumOf { it.measuredHeight + params(it).topMargin + params(it).bottomMargin }
            // Content taller than the room starts at the top padding.
            var y = paddingTop + maxOf(0, offset(own?.verticalGravity ?: 0, innerHeight, contentHeight))
            for (child in children) {
                val lp = params(child)
                // A child's own horizontal gravity wins over this layout's, with 0 meaning unset.
                val gravity = if (lp.horizontalGravity != 0) lp.horizontalGravity else own?.horizontalGravity ?: 0
                val x = paddingLeft + lp.leftMargin + offset(gravity, innerWidth - lp.leftMargin - lp.rightMargin, child.measuredWidth)
                y += lp.topMargin
                child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
                y += child.measuredHeight + lp.bottomMargin
            }
        }
    }

    /**
     * Width and height as in ViewGroup (plus -3, fill), with a weight (a percentage of the row),
     * gravities 110-112 (left, centre, right) and 120-122 (top, centre, bottom), and whether a fixed
     * size may be scaled down to fit.
     */
    class VirtualLayoutParams : MarginLayoutParams {
        /**
         * A percentage of the row's width, used only with width 0. A value of 0 means unweighted.
         */
        var layoutWeight = 0f
            private set
        var horizontalGravity = 0
            private set
        var verticalGravity = 0
            private set
        /**
         * Lets fixedSize shrink a fixed width larger than its room, keeping the width-to-height
         * ratio.
         */
        var scaleToFit = false
            private set

        constructor(width: Int, height: Int) : super(width, height)

        /**
         * super copies only the width and height, so margins are copied here, and the ZML values
         * only from VirtualLayoutParams.
         */
        constructor(source: ViewGroup.LayoutParams) : super(source) {
            if (source is MarginLayoutParams) {
                setMargins(source.leftMargin, source.topMargin, source.rightMargin, source.bottomMargin)
            }
            if (source is VirtualLayoutParams) {
                layoutWeight = source.layoutWeight
                horizontalGravity = source.horizontalGravity
                verticalGravity = source.verticalGravity
                scaleToFit = source.scaleToFit
            }
        }

        /**
         * Params built from XML attributes keep weight, gravities and scaling at their defaults.
         */
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

        fun setWeight(weight: Float) {
            layoutWeight = weight
        }

        fun setHGravity(gravity: Int) {
            horizontalGravity = gravity
        }

        fun setVGravity(gravity: Int) {
            verticalGravity = gravity
        }

        fun setScaleIfWidthHeightExceeds(scale: Boolean) {
            scaleToFit = scale
        }
    }

    companion object {
        const val VERTICAL = 100
        const val HORIZONTAL = 101
        /**
         * FILL differs from MATCH_PARENT (-1) and WRAP_CONTENT (-2), but isFill treats it the same
         * as MATCH_PARENT.
         */
        const val FILL = -3
    }
}
