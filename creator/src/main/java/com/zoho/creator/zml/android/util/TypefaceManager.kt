package com.zoho.creator.zml.android.util

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.zoho.creator.zml.android.model.TextStyle

/** Typefaces for ZML text styles, made from the system font families and kept once made. */
object TypefaceManager {

    private val typefaces = HashMap<String, Typeface>()

    fun getTypeface(context: Context, textStyle: TextStyle): Typeface {
        val style = when {
            textStyle.isBold && textStyle.isItalic -> Typeface.BOLD_ITALIC
            textStyle.isBold -> Typeface.BOLD
            textStyle.isItalic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }
        val family = textStyle.fontFamily?.ifBlank { null } ?: "sans-serif"
        return typefaces.getOrPut("$family/$style") { Typeface.create(family, style) }
    }

    /** No icon font ships with the app: icons are drawn with the system font, bold when solid. */
    fun getIconTypeface(context: Context, isSolidIcon: Boolean): Typeface =
        if (isSolidIcon) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

    fun setTypeface(textView: TextView, textStyle: TextStyle) {
        textView.typeface = getTypeface(textView.context, textStyle)
        textView.paint.isUnderlineText = textStyle.isUnderlineEnabled
        textView.isAllCaps = textStyle.isUppercase
    }
}
