// Sliding-up panel stand-in (the map report was built against a changed copy of the sliding panel
// library whose members no published version has): the called members only. Its first child fills
// the layout; its second child is the panel, which shows [panelHeight] when collapsed, rises to the
// anchor point or to the top, or hides below the bottom. Dragging the panel moves it and it settles
// at the nearest state; listeners hear each slide and state change.
package com.sothree.slidinguppanel

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

class SlidingUpPanelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ViewGroup(context, attrs, defStyle) {

    enum class PanelState { EXPANDED, COLLAPSED, ANCHORED, BELOW_ANCHORED, HIDDEN, DRAGGING }

    interface PanelSlideListener {
        fun onPanelSlide(panel: View, slideOffset: Float)

        fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState)
    }

    private val listeners = ArrayList<PanelSlideListener>()

    /** The height of the panel that shows when it is collapsed. */
    var panelHeight: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68f, resources.displayMetrics).toInt()
        set(value) {
            field = value
            requestLayout()
        }

    /** Where the panel stops between collapsed (0) and expanded (1). */
    var anchorPoint = 1f
        set(value) {
            if (value > 0 && value <= 1) {
                field = value
            }
        }

    /** How far the main content moves up while the panel rises. */
    var parallaxOffset = 0
    var scrollableView: View? = null
    var isTouchEnabled = true

    /** The state the panel left last, other than dragging (kept by its users). */
    var previousSlideState: PanelState = PanelState.COLLAPSED

    private var state = PanelState.COLLAPSED
    private var slideOffset = 0f
    private var panelTopLimit = 0
    private var dragStartY = 0f
    private var dragStartOffset = 0f
    private var dragging = false

    var panelState: PanelState
        get() = state
        set(value) {
            if (value == PanelState.DRAGGING || value == state) {
                return
            }
            moveTo(value)
        }

    fun addPanelSlideListener(listener: PanelSlideListener) {
        listeners.add(listener)
    }

    fun removePanelSlideListener(listener: PanelSlideListener) {
        listeners.remove(listener)
    }

    private val panel: View? get() = if (childCount > 1) getChildAt(1) else null

    /** The panel's drag view was tapped: a collapsed panel rises to its anchor, a risen one falls back. */
    fun dragViewListener() {
        if (!isEnabled || !isTouchEnabled) {
            return
        }
        panelState = if (state == PanelState.EXPANDED || state == PanelState.ANCHORED || state == PanelState.BELOW_ANCHORED) {
            PanelState.COLLAPSED
        } else if (anchorPoint < 1f) {
            PanelState.ANCHORED
        } else {
            PanelState.EXPANDED
        }
    }

    /** The panel may rise over a layout [layoutBottom] px high and anchors [anchoredHeight] px above its collapsed top. */
    fun moveSlideUpLayout(layoutBottom: Int, anchoredHeight: Int) {
        panelTopLimit = (height - layoutBottom).coerceAtLeast(0)
        anchorPoint = anchoredHeight.toFloat() / slideRange().coerceAtLeast(1)
        requestLayout()
    }

    private fun slideRange(): Int = (height - panelHeight - panelTopLimit).coerceAtLeast(0)

    private fun offsetOf(value: PanelState) = when (value) {
        PanelState.EXPANDED -> 1f
        PanelState.ANCHORED -> anchorPoint
        PanelState.BELOW_ANCHORED -> anchorPoint / 2
        PanelState.HIDDEN -> -panelHeight.toFloat() / slideRange().coerceAtLeast(1)
        else -> 0f
    }

    private fun moveTo(value: PanelState) {
        val previous = state
        slideOffset = offsetOf(value)
        state = value
        requestLayout()
        val panel = panel ?: return
        listeners.toList().forEach { it.onPanelSlide(panel, slideOffset) }
        listeners.toList().forEach { it.onPanelStateChanged(panel, previous, value) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            val childHeight = if (index == 0) height - (if (state == PanelState.HIDDEN) 0 else panelHeight) else height - panelTopLimit
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight.coerceAtLeast(0), MeasureSpec.EXACTLY))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val height = b - t
        getChildAt(0)?.let {
            val shift = if (slideOffset > 0) (-parallaxOffset * slideOffset).toInt() else 0
            it.layout(0, shift, r - l, shift + it.measuredHeight)
        }
        panel?.let {
            val top = height - panelHeight - (slideOffset * slideRange()).toInt()
            it.layout(0, top, r - l, top + it.measuredHeight)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val panel = panel ?: return false
        if (!isEnabled || !isTouchEnabled || state == PanelState.HIDDEN) {
            return false
        }
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            dragging = false
            dragStartY = ev.y
            dragStartOffset = slideOffset
            return false
        }
        val inDragArea = dragStartY >= panel.top && dragStartY <= panel.top + panelHeight
        val scrolledInside = scrollableView?.canScrollVertically(-1) == true && state == PanelState.EXPANDED
        return ev.actionMasked == MotionEvent.ACTION_MOVE && inDragArea && !scrolledInside && Math.abs(ev.y - dragStartY) > 8
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val panel = panel ?: return false
        if (!isEnabled || !isTouchEnabled) {
            return false
        }
        val range = slideRange().coerceAtLeast(1)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = ev.y
                dragStartOffset = slideOffset
                return ev.y >= panel.top
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    dragging = true
                    val previous = state
                    state = PanelState.DRAGGING
                    listeners.toList().forEach { it.onPanelStateChanged(panel, previous, state) }
                }
                slideOffset = (dragStartOffset + (dragStartY - ev.y) / range).coerceIn(0f, 1f)
                requestLayout()
                listeners.toList().forEach { it.onPanelSlide(panel, slideOffset) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    val targets = listOf(PanelState.COLLAPSED, PanelState.EXPANDED) + if (anchorPoint < 1f) listOf(PanelState.ANCHORED) else emptyList()
                    val target = targets.minByOrNull { Math.abs(offsetOf(it) - slideOffset) }!!
                    state = PanelState.DRAGGING
                    moveTo(target)
                }
            }
        }
        return true
    }
}
