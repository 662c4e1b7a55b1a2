/*
 * Keeps a spacer view sized to the area the soft keyboard covers, so content in the container can
 * stay above it. Callers report keyboard show and hide events.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

internal class SoftKeyboardVisibilityHelper(private val context : Context, private val containerView : ViewGroup, private val spaceView : View) {

    fun onSoftKeyboardShow() {
        if (containerView.focusedChild != null) {
            findHeightAndShowKeyboardSpace(containerView, spaceView)
        }
    }

    fun onSoftKeyboardHide() {
        containerView.postDelayed({
            spaceView.visibility = View.GONE
        }, 100)
    }

    /**
     * Reused on every resize, so no new Rect is allocated per call.
     */
    private val visibleFrameRect : Rect by lazy {
        Rect()
    }

    // Sizes the space view to the area covered by the soft keyboard
    private fun findHeightAndShowKeyboardSpace(container : View, space : View) {
        container.getWindowVisibleDisplayFrame(visibleFrameRect)
        // For example, a root height of 2000, a visible bottom of 1300 and a navigation bar of 100
        // give a spacer of 600.
        val newLayoutParamHeight = container.rootView.height - visibleFrameRect.bottom - ZCBaseUtilKt.getNavigationBarHeight2(context)
        val layoutParams = space.layoutParams
        layoutParams.height = newLayoutParamHeight
        if (space.visibility != View.VISIBLE) {
            space.visibility = View.VISIBLE
        } else {
            // Changing the height alone does not trigger a relayout, so a spacer that is already
            // visible needs requestLayout.
            space.requestLayout()
        }
    }
}
