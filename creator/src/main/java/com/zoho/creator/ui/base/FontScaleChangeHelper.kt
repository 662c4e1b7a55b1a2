package com.zoho.creator.ui.base

import android.view.View

/** A view tree that resizes its own text when the app's font scale changes. */
interface FontScaleChangeHelper {
    fun onFontScaleChanged(view: View, newFontScale: Float, oldFontScale: Float)
}
