/*
 * Image view with optional attributes and style, typed as IView; setImageDrawable passes each new
 * drawable straight to the AppCompat image view.
 */
package com.zoho.creator.zml.android.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class CustomImageView(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = -1) : AppCompatImageView(context, attributeSet, defStyle), IView {
    var onImageChangeListener: OnImageChangeListener?
        get() = null
        set(value) {}

    override fun setImageDrawable(drawable: Drawable?) {
        val oldDrawable = getDrawable()
        super.setImageDrawable(drawable)
    }

}
