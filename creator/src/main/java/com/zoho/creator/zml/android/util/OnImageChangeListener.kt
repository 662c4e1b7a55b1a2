package com.zoho.creator.zml.android.util

import android.graphics.drawable.Drawable
import android.view.View

/** Told when a ZML view's image (or background image) is replaced. */
interface OnImageChangeListener {
    fun onImageChanged(view: View, oldDrawable: Drawable?, newDrawable: Drawable?)
}
