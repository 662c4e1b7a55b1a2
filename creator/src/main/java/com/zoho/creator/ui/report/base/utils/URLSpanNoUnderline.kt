package com.zoho.creator.ui.report.base.utils

import android.text.TextPaint
import android.text.style.URLSpan

/** A link drawn with or without its underline. */
class URLSpanNoUnderline(url: String, private val isUnderLine: Boolean) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = isUnderLine
    }
}
