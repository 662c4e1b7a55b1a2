/*
 * A RecyclerView that accepts only an AbstractBaseAdapter, lets outside listeners swallow touch
 * events, caps its measured height, and passes adapter, scroll and draw events to a layout manager
 * that implements CustomLayoutManagerCallback. The callback is found when the layout manager is
 * set. At that point it gets this view and the current adapter, and any later adapter through
 * setAdapter. Scroll and draw notifications reach it after the base class has handled them.
 * Animation-finished listeners wait in a list and are each called once, from a posted check, as
 * soon as the item animator reports that nothing is running.
 */
package com.zoho.creator.customviews.customrecyclerview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView : RecyclerView {

    /**
     * Set true whenever the scroll state leaves idle and reset to false on each ACTION_DOWN, so it
     * tells whether the current gesture has scrolled.
     */
    private var mScrollStateDetected = false
    /**
     * Sees every event before the base dispatch; when it returns true the event goes no further
     * and dispatchTouchEvent reports false.
     */
    internal var onDispatchTouchEventInterceptor: View.OnTouchListener? = null
    var layoutManagerCallback: CustomLayoutManagerCallback? = null
    /**
     * Works like onDispatchTouchEventInterceptor but at onTouchEvent; a true result also skips the
     * ACTION_DOWN reset of mScrollStateDetected.
     */
    var mTouchEventInterceptor: View.OnTouchListener? = null

    /**
     * One-shot listeners waiting for item animations to end; each entry is removed as it is
     * called.
     */
    private val mFinishedAnimationListenerList = mutableListOf<ItemAnimator.ItemAnimatorFinishedListener>()
    /**
     * Passed to ItemAnimator.isRunning, which calls it back once running animations end, so
     * another check is posted and the waiting listeners fire then.
     */
    private val internalAnimationFinishedListener =
        ItemAnimator.ItemAnimatorFinishedListener { post { checkAndDispatchAnimationFinishCallback() } }

    /**
     * Upper bound in pixels for the measured height; -1 means no cap.
     */
    var maxHeight = -1

    /**
     * Renamed on the JVM because the maxHeight property's setter already has the signature
     * setMaxHeight(int).
     */
    @JvmName("setMaxHeightValue")
    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
    }

    constructor(context: Context, attributeSet:AttributeSet):super(context,attributeSet){
        init()
    }

    private fun init() {
        val simpleItemTouchCallback = CustomItemTouchHelperCallback(this)
        // Attaches an ItemTouchHelper driven by CustomItemTouchHelperCallback and replaces the
        // default item animator with CustomItemAnimator.
        ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(this)
        itemAnimator = CustomItemAnimator()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Null is allowed so the adapter can be removed; any other type throws
        // IllegalArgumentException before the base class sees it, which makes the cast below hold.
        require(adapter == null || adapter is AbstractBaseAdapter<*>) { "Not a expected adapter" }
        super.setAdapter(adapter)
        layoutManagerCallback?.setAdapter(adapter as AbstractBaseAdapter<*>?)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (onDispatchTouchEventInterceptor != null && onDispatchTouchEventInterceptor!!.onTouch(this, event)) {
            return false
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mTouchEventInterceptor != null && mTouchEventInterceptor!!.onTouch(this, event)) {
            return false
        }
        if (event.action == MotionEvent.ACTION_DOWN) mScrollStateDetected = false
        return super.onTouchEvent(event)
    }

    override fun onScrollStateChanged(state: Int) {
        if (state != SCROLL_STATE_IDLE) {
            mScrollStateDetected = true
        }
        super.onScrollStateChanged(state)
    }

    // Caps the measured height at maxHeight when one is set, unless the parent gives an exact height.
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Example: maxHeight 300 with an AT_MOST 500 spec is measured as AT_MOST 300; with AT_MOST
        // 200 or an EXACTLY spec the parent's spec is used unchanged.
        if (maxHeight == -1 || MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY || maxHeight >= MeasureSpec.getSize(
                heightSpec
            )
        ) {
            super.onMeasure(widthSpec, heightSpec)
        } else {
            super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Runs after the children are drawn, so anything the callback draws lies on top of the
        // items.
        if (layoutManagerCallback != null) {
            layoutManagerCallback!!.dispatchOnDraw(canvas)
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (layoutManagerCallback != null) {
            layoutManagerCallback!!.onScrolled(dx, dy)
        }
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        // A layout manager that does not implement the callback sets this to null, which turns off
        // draw, scroll and adapter forwarding.
        layoutManagerCallback = layout as? CustomLayoutManagerCallback
        if (layoutManagerCallback != null) {
            layoutManagerCallback!!.setRecyclerView(this)
            // Hands over an adapter set earlier, so the callback receives it whichever of
            // setAdapter and setLayoutManager is called first.
            val adapter = getAdapter()
            if (adapter is AbstractBaseAdapter<*>) {
                layoutManagerCallback!!
                    .setAdapter(adapter)
            }
        }
    }

    fun addAnimationFinishedListener(listener: ItemAnimator.ItemAnimatorFinishedListener) {
        // A listener already waiting is not added twice; the check is posted rather than run at
        // once, so it happens on a later turn of the view's message queue.
        if (!mFinishedAnimationListenerList.contains(listener)) mFinishedAnimationListenerList.add(listener)
        post { checkAndDispatchAnimationFinishCallback() }
    }

    private fun checkAndDispatchAnimationFinishCallback() {
        // A null animator counts as finished, so the listeners fire right away.
        if (itemAnimator == null || !itemAnimator!!.isRunning(internalAnimationFinishedListener)) {
            dispatchRegisteredAnimationFinishedListener()
        }
    }

    /**
     * Removes each listener through the iterator right after calling it, so every registered
     * listener is called once.
     */
    private fun dispatchRegisteredAnimationFinishedListener() {
        val iterator = mFinishedAnimationListenerList.iterator()
        while (iterator.hasNext()) {
            iterator.next().onAnimationsFinished()
            iterator.remove()
        }
    }

    /**
     * Implemented by layout managers that need this view, its adapter and its draw and scroll
     * events; setLayoutManager detects it with a safe cast.
     */
    interface CustomLayoutManagerCallback {
        fun setRecyclerView(recyclerView: CustomRecyclerView?)
        fun dispatchOnDraw(canvas: Canvas?)
        fun setAdapter(adapter: AbstractBaseAdapter<*>?)
        fun onScrolled(dx: Int, dy: Int)
    }
}
