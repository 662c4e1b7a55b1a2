/*
 * Shows an AlertDialog that lists the given strings and reports the tapped string through
 * OnOptionSelectedListener.
 */
package com.zoho.zohopulse.commonUtils

import android.content.Context
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog

import com.zoho.zohopulse.client.R

class PopupHelper(private val context: Context) {

    interface OnOptionSelectedListener {
        fun onOptionSelected(selectedOption: String)
    }

    fun showPopupWithOptions(options: List<String>, callback: OnOptionSelectedListener) {
        val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, options)
        // A new dialog is built on every call, and the tapped index is mapped back to the same
        // options list that the adapter displays.
        AlertDialog.Builder(context,R.style.AlertDialogStyle).setAdapter(adapter)
            { dialog, which ->
                val selectedOption = options[which]
                callback.onOptionSelected(selectedOption)
            }
            .create()
            .show()
    }
}
