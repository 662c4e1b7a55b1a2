/*
 * Applies a solid tint to an ImageView, or removes both its tint list and its colour filter.
 */
package com.zoho.zohopulse.commonUtils

import android.content.res.ColorStateList
import android.widget.ImageView

fun setTint(view: ImageView, color: Int?, isTintEnabled:Boolean?) {
    // A null isTintEnabled counts as enabled, while a null color always takes the clearing branch.
    if (color != null && (isTintEnabled == null || isTintEnabled)) {
        view.imageTintList = ColorStateList.valueOf(color)
    } else {
        view.imageTintList = null
        view.clearColorFilter()
    }
}
