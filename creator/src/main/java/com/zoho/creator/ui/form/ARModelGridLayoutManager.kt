package com.zoho.creator.ui.form

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** The AR model sheet's grid; set headers span the row, so the span count is kept readable. */
class ARModelGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    val currentSpanCount: Int
        get() = spanCount
}
