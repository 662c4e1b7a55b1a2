/*
 * A LinearLayoutManager for RecyclerView that can turn off vertical scrolling, drops exceptions
 * thrown during child layout, and turns off predictive item animations. It also reports every
 * completed layout pass. After each pass it calls the optional OnLayoutListener. When no listener
 * was given and the context is a ForumDetailActivity, it asks that activity to scroll to its
 * target comment instead.
 */
package com.zoho.zohopulse.commonUtils

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zoho.zohopulse.main.blog.ForumDetailActivity

class WrapContentLinearLayoutManager : LinearLayoutManager {
    private var isScrollEnabled = true
    private val onLayoutListener: OnLayoutListener?
    private var mContext: Context
    private var currentRecyclerView: RecyclerView? = null

    constructor(mContext: Context, orientation: Int, reverseLayout: Boolean, onLayoutListener: OnLayoutListener? = null) : super(mContext, orientation, reverseLayout) {
        this.mContext = mContext
        this.onLayoutListener = onLayoutListener
    }

    fun setCurrentRecyclerView(currentRecyclerView: RecyclerView?) {
        this.currentRecyclerView = currentRecyclerView
    }

    fun setScrollEnabled(isScrollEnabled: Boolean) {
        this.isScrollEnabled = isScrollEnabled
    }

    override fun canScrollVertically(): Boolean {
        // Horizontal scrolling is not affected by setScrollEnabled.
        return isScrollEnabled && super.canScrollVertically()
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Exceptions from the base layout are logged and dropped instead of reaching RecyclerView.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
        }
    }

    /**
     * Returning false makes RecyclerView skip the extra pre-layout pass that predictive animations
     * need.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
        super.onLayoutCompleted(state)
        LoggerUtil.largeLogger("onLayoutListener", "${onLayoutListener}---")
        onLayoutListener?.run {
            LoggerUtil.largeLogger("onLayoutListener_1","in---")
            onLayoutCompleted()
        }?: run {
            // Without a listener, let the forum detail screen scroll to its target comment
            if (mContext is ForumDetailActivity){
                (mContext as ForumDetailActivity).scrollToParticularComment()
            }
        }
    }

}
