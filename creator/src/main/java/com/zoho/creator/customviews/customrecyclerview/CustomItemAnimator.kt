package com.zoho.creator.customviews.customrecyclerview

import androidx.recyclerview.widget.DefaultItemAnimator

/** Item changes animate without the cross-fade, so a rebound row does not flash. */
class CustomItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
