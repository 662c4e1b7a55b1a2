/*
 * TextView that refuses text selection while a finite line limit is set.
 */
package com.zoho.creator.zml.android.util

import android.content.Context
import android.widget.TextView

class CustomTextView(context: Context) : TextView(context), IView {

    private var ignoreTextSelectionIfLinesSpecified: Boolean = true

    override fun setTextIsSelectable(selectable: Boolean) {
        // maxLines is Int.MAX_VALUE by default and -1 when the limit is not set in lines, so only
        // a real limit such as 3 turns a request for true into false.
        if (selectable && ignoreTextSelectionIfLinesSpecified && maxLines > 0 && maxLines != Int.MAX_VALUE) {
            super.setTextIsSelectable(false)
        } else {
            super.setTextIsSelectable(selectable)
        }
    }

}
