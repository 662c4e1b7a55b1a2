package com.zoho.creator.ui.base

import android.content.Context
import android.widget.Toast

/** The app's toasts. */
class ZCToast private constructor(private val toast: Toast) {

    fun show() {
        toast.show()
    }

    /** Report screens ask for the app's own toast style; it shows as a plain toast. */
    fun show(isCustomToast: Boolean) {
        toast.show()
    }

    companion object {
        @JvmStatic
        fun makeText(context: Context, text: CharSequence?, duration: Int): ZCToast {
            return ZCToast(Toast.makeText(context, text, duration))
        }
    }
}
