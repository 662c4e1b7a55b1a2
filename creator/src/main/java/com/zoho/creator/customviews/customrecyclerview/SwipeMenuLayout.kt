/*
 * Tracks a horizontal drag on the content child and moves it sideways to uncover the left menu
 * (when dragging right) or the right menu (when dragging left). onInterceptTouchEvent takes over
 * the gesture once it passes the touch slop, is more horizontal than vertical, and has a menu on
 * that side. onTouchEvent moves the content with the finger and, on release, calls onSwiped, opens
 * the menu or closes it. setState notifies the listener only when the open or closed state
 * actually changes.
 */
package com.zoho.creator.customviews.customrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.zoho.creator.customviews.customrecyclerview.impl.SwipeMenuViewImpl
import kotlin.math.abs

/**
 * A row whose content slides aside to show a menu behind it. A menu (SwipeMenuViewImpl) is put on
 * the left or right by its layout params' positionForSwipe; the other child is the content. Dragging the content past
 * half the menu's width leaves the menu open; dragging it past the row's swipe threshold acts at
 * once (onSwiped with the menu's position) and closes again.
 */
class SwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CardView(context, attrs, defStyleAttr) {

    var mLeftMenuLayout: SwipeMenuViewImpl? = null
    var mRightMenuLayout: SwipeMenuViewImpl? = null
    private var listener: OnSwipeMenuStateChangeListener? = null
    /**
     * STATE_CLOSED or STATE_OPEN; smoothCloseSwipeMenu and open are the only paths that change it.
     */
    private var state = STATE_CLOSED
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * A fraction of the row's width; with 0.5, a 400-pixel row acts on a drag of 200 pixels or
     * more.
     */
    var swipeThreshold = 0.5f

    interface OnSwipeMenuStateChangeListener {
        /** STATE_OPEN (1) or STATE_CLOSED (0). */
        fun onSwipeMenuStateChanged(state: Int)

        /** The row was swiped past its threshold, uncovering the menu at this position. */
        fun onSwiped(swipeType: Int)
    }

    /** A menu's place: positionForSwipe RIGHT_MENU (3) puts it on the right, anything else on the left. */
    class LayoutParams(width: Int, height: Int) : FrameLayout.LayoutParams(width, height) {
        /**
         * The setter is renamed on the JVM because otherwise it would clash with the explicit
         * setPositionForSwipe(Int) below.
         */
        @set:JvmName("positionForSwipeValue")
        var positionForSwipe = RIGHT_MENU

        fun setPositionForSwipe(position: Int) {
            positionForSwipe = position
        }
    }

    fun setOnSwipeMenuStateChangeListener(listener: OnSwipeMenuStateChangeListener?) {
        this.listener = listener
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        if (child is SwipeMenuViewImpl) {
            // Params that are not this class's LayoutParams place the menu on the right.
            val position = (params as? LayoutParams)?.positionForSwipe ?: RIGHT_MENU
            if (position == RIGHT_MENU) mRightMenuLayout = child else mLeftMenuLayout = child
            // The tag keeps the menu's position for the onSwiped call, and the menu stays hidden
            // until a drag uncovers it.
            child.tag = position
            child.visibility = View.INVISIBLE
        }
    }

    private fun contentView(): View? {
        // The content is the topmost child that is neither menu.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child !== mLeftMenuLayout && child !== mRightMenuLayout) return child
        }
        return null
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                // A drag counts only beyond the touch slop, more horizontal than vertical, and
                // toward a side that has a menu.
                if (abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY) && menuFor(dx) != null) {
                    dragging = true
                    // Stops the parent, such as the list, from taking the gesture over to scroll.
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return dragging || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val content = contentView() ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                // Returning true on down makes the following move and up events come to this view.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                // When no menu is on the drag's side the event is consumed and the content stays
                // put.
                val menu = menuFor(dx) ?: return true
                menu.visibility = View.VISIBLE
                // The content follows the finger with no limit, so it can pass the menu's width.
                content.translationX = dx
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val dx = event.x - downX
                val menu = menuFor(dx)
                dragging = false
                when {
                    menu == null -> smoothCloseSwipeMenu()
                    // The threshold is checked before the half-menu test; for example, with a
                    // 400-pixel row, a 0.5 threshold and a 120-pixel menu, a 60 to 199 pixel drag
                    // opens the menu, and 200 or more acts.
                    abs(dx) >= width * swipeThreshold -> {
                        listener?.onSwiped(menu.tag as? Int ?: RIGHT_MENU)
                        smoothCloseSwipeMenu()
                    }
                    // dx > 0 is a drag to the right, so the content slides right by the left
                    // menu's width.
                    abs(dx) >= menu.width / 2f -> open(content, menu, dx > 0)
                    else -> smoothCloseSwipeMenu()
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun menuFor(dx: Float): SwipeMenuViewImpl? = if (dx > 0) mLeftMenuLayout else mRightMenuLayout

    private fun open(content: View, menu: SwipeMenuViewImpl, toRight: Boolean) {
        menu.visibility = View.VISIBLE
        content.animate().translationX(if (toRight) menu.width.toFloat() else -menu.width.toFloat()).setDuration(150).start()
        setState(STATE_OPEN)
    }

    fun smoothCloseSwipeMenu() {
        // The menus are hidden only once the slide back ends, so they stay visible while the
        // content covers them.
        contentView()?.animate()?.translationX(0f)?.setDuration(150)?.withEndAction {
            mLeftMenuLayout?.visibility = View.INVISIBLE
            mRightMenuLayout?.visibility = View.INVISIBLE
        }?.start()
        // The state turns closed at once, before the animation finishes.
        setState(STATE_CLOSED)
    }

    private fun setState(newState: Int) {
        if (state != newState) {
            state = newState
            listener?.onSwipeMenuStateChanged(newState)
        }
    }

    companion object {
        const val STATE_CLOSED = 0
        const val STATE_OPEN = 1
        const val LEFT_MENU = 2
        const val RIGHT_MENU = 3
    }
}
