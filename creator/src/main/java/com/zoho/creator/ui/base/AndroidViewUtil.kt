package com.zoho.creator.ui.base

import android.view.View
import android.view.ViewGroup

object AndroidViewUtil {
    /** Enables or disables a view and all the views inside it; a disabled view is dimmed. */
    @JvmStatic
    fun setEnabledPropertyForView(view: View?, isEnabled: Boolean) {
        view ?: return
        view.isEnabled = isEnabled
        view.alpha = if (isEnabled) 1f else 0.4f
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setEnabledRecursively(view.getChildAt(i), isEnabled)
            }
        }
    }

    private fun setEnabledRecursively(view: View, isEnabled: Boolean) {
        view.isEnabled = isEnabled
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setEnabledRecursively(view.getChildAt(i), isEnabled)
            }
        }
    }
}
