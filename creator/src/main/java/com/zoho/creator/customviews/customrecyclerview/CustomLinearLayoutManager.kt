/*
 * A LinearLayoutManager that stores the recycler view and the adapter handed to it through the
 * CustomRecyclerView callback. Its draw and scroll callbacks do nothing, so layout and scrolling
 * stay those of LinearLayoutManager.
 */
package com.zoho.creator.customviews.customrecyclerview

import android.content.Context
import android.graphics.Canvas
import androidx.recyclerview.widget.LinearLayoutManager

/** A linear layout manager that follows its CustomRecyclerView's adapter (for section headers). */
class CustomLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout), CustomRecyclerView.CustomLayoutManagerCallback {

    private var recyclerView: CustomRecyclerView? = null
    /**
     * Only setAdapter writes this; it is null until the recycler view passes an adapter.
     */
    var adapter: AbstractBaseAdapter<*>? = null
        private set

    override fun setRecyclerView(recyclerView: CustomRecyclerView?) {
        this.recyclerView = recyclerView
    }

    override fun dispatchOnDraw(canvas: Canvas?) {
    }

    override fun setAdapter(adapter: AbstractBaseAdapter<*>?) {
        this.adapter = adapter
    }

    override fun onScrolled(dx: Int, dy: Int) {
    }
}
