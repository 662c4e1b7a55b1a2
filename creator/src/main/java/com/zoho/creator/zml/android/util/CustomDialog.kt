package com.zoho.creator.zml.android.util

import android.app.Dialog
import android.content.Context

/** A dialog that tells its listener each time it starts (is shown), so it can size itself. */
class CustomDialog(context: Context) : Dialog(context) {

    interface OnDialogStartListener {
        fun onDialogStart(dialog: Dialog)
    }

    private var onDialogStartListener: OnDialogStartListener? = null

    fun setOnDialogStartListener(listener: OnDialogStartListener?) {
        onDialogStartListener = listener
    }

    override fun onStart() {
        super.onStart()
        onDialogStartListener?.onDialogStart(this)
    }
}
