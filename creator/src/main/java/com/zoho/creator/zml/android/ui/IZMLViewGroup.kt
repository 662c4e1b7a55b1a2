package com.zoho.creator.zml.android.ui

import com.zoho.creator.zml.android.util.IView

/** A ZML layout holding element views. */
interface IZMLViewGroup : IView {
    /** The element views added (dividers and loaders included). */
    val internalChildCount: Int

    fun addView(view: IView)

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)

    /** Puts newChild where oldChild stands. */
    fun updateChild(newChild: IView, oldChild: IView)
}
