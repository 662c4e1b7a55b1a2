package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView in the app's font. A fixed font size is left alone when the app's font scale
 * changes; a font icon is drawn in the icon font.
 */
open class ZCCustomTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var isFixedFontSize = false
    private var fontIcon = false

    init {
        if (!isInEditMode) {
            TypefaceManager.getInstance().applyTypeface(this, ZCCustomTextStyle.NORMAL)
        }
    }

    fun setIsFixedFontSize(isFixedFontSize: Boolean) {
        this.isFixedFontSize = isFixedFontSize
    }

    fun getIsFixedFontSize(): Boolean = isFixedFontSize

    fun setFontIcon(isFontIcon: Boolean) {
        fontIcon = isFontIcon
        if (isFontIcon) {
            TypefaceManager.getInstance().applyFontIconTypeface(this)
        } else {
            TypefaceManager.getInstance().applyTypeface(this, ZCCustomTextStyle.NORMAL)
        }
    }

    fun isFontIcon(): Boolean = fontIcon

    /** A drawable over the text (a badge) at the given gravity; null removes it. */
    fun setSupportForegroundDrawable(drawable: Drawable?, gravity: Int) {
        foreground = drawable
        foregroundGravity = gravity
    }

    fun setTextStyle(textStyle: TextStyle) {

        if (!fontIcon) {
            TypefaceManager.getInstance().applyTypeface(this, textStyle)
        }
    }
}
