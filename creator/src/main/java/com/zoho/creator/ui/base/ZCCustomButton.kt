package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A Button in the app's font; a fixed font size ignores the app's font scale. */
open class ZCCustomButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private var isFixedFontSize = false

    init {
        if (!isInEditMode) {
            TypefaceManager.getInstance().applyTypeface(this, ZCCustomTextStyle.SEMI_BOLD)
        }
    }

    fun setIsFixedFontSize(isFixedFontSize: Boolean) {
        this.isFixedFontSize = isFixedFontSize
    }

    fun getIsFixedFontSize(): Boolean = isFixedFontSize
}
