/*
 * Resizes a single-select bottom sheet's empty-state and progress layouts as the sheet is dragged,
 * and dismisses the owning fragment once the sheet is hidden. Both layouts are read from the
 * fragment on each slide event, so they must exist before the sheet moves.
 */
package com.zoho.creator.ui.form

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetSlideCallback internal constructor(
    private val fragment: SingleSelectBottomSheetFragment,
    private val defaultHeight: Int,
    private val contentMaxHeight: Int
) :
    BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Hiding the sheet by dragging also dismisses the fragment.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            fragment.dismiss()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        if (slideOffset > 0f) {
            // Grow linearly from the default height towards the maximum content height
            val newHeight = (defaultHeight + (contentMaxHeight - defaultHeight) * slideOffset).toInt()
            fragment.noChoiceAvailableLayout!!.setLayoutParams(
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    newHeight
                )
            )
            fragment.progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                newHeight
            )
        } else {
            // Zero and negative offsets, which occur between collapsed and hidden, keep both
            // layouts at the default height.
            fragment.noChoiceAvailableLayout!!.setLayoutParams(
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    defaultHeight
                )
            )
            fragment.progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                defaultHeight
            )
        }
    }
}
