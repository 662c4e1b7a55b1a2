package com.zoho.creator.customviews.interfaces

import android.graphics.Canvas
import android.view.ViewGroup

/** Told after a layout drew its children, to draw over them. */
interface OnDispatchDrawListener {
    fun onDispatchDraw(viewGroup: ViewGroup, canvas: Canvas)
}
