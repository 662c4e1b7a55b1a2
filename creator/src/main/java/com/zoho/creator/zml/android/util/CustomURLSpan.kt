package com.zoho.creator.zml.android.util

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

/** A link that hands its clicks to a listener instead of opening the URL itself. */
class CustomURLSpan(url: String, private val isUnderlineEnabled: Boolean, private val listener: URLClickListener) : URLSpan(url) {

    interface URLClickListener {
        fun onURLClick(span: CustomURLSpan, widget: View?, url: String)
    }

    /** Whatever the listener keeps with the span between clicks. */
    var tag: Any? = null

    override fun onClick(widget: View) {
        listener.onURLClick(this, widget, url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = isUnderlineEnabled
    }
}
