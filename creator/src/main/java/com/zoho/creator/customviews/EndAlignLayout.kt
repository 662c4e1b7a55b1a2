package com.zoho.creator.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A horizontal row whose children keep to its end (right in left-to-right text). */
open class EndAlignLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, if (defStyleAttr == -1) 0 else defStyleAttr) {

    init {
        gravity = android.view.Gravity.END or android.view.Gravity.CENTER_VERTICAL
    }

    /** As a layout file inflates it. */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
}
