package com.zoho.creator.ui.base

import android.content.Context
import android.widget.Toast

/** The app's toasts. */
class ZCToast private constructor(private val toast: Toast) {

    fun show() {
        toast.show()
    }

    companion object {
        @JvmStatic
        fun makeText(context: Context, text: CharSequence?, duration: Int): ZCToast {
            return ZCToast(Toast.makeText(context, text, duration))
        }
    }
}
