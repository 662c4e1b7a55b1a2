package com.zoho.creator.zml.android.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/** A typeface span that carries a Typeface object (the platform span takes only a family name). */
class SpannableTypeface(family: String?, private val typeface: Typeface?) : TypefaceSpan(family ?: "sans-serif") {

    override fun updateDrawState(ds: TextPaint) = apply(ds)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        if (typeface != null) {
            paint.typeface = typeface
        }
    }
}
