package com.zoho.creator.customviews.customrecyclerview.impl

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.zoho.creator.customviews.customrecyclerview.interfaces.SwipeMenuItem

/** A menu entry showing a text (or icon font glyph), holding the row's data. */
class SwipeMenuItemImpl(context: Context) : FrameLayout(context), SwipeMenuItem<Any> {

    val textView: TextView = TextView(context).apply { gravity = Gravity.CENTER }
    private var dataObj: Any? = null

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun getData(): Any? = dataObj

    fun setDataObj(data: Any?) {
        dataObj = data
    }
}
