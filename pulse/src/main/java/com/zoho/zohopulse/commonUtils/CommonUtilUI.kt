/*
 * Static keyboard, toast and progress-dialog helpers that Java can call. The keyboard helpers
 * reach the InputMethodManager through the given activity or, when that is null, the view's own
 * context. Hiding uses the view's window token; showing first moves focus to the view.
 */
package com.zoho.zohopulse.commonUtils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.zoho.zohopulse.volley.AppController

object CommonUtilUI {
    @JvmStatic
    fun showToast(message: String?) {
        // Null or empty messages show nothing. The toast uses the AppController instance as its
        // context, so no activity is needed.
        if (!message.isNullOrEmpty()) Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun hideKeyboardUsingView(activity: Activity?, view: View) {
        val imm = (activity ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideKeyboardInAndroidFragment(view: View) = hideKeyboardUsingView(null, view)

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        activity.currentFocus?.let { hideKeyboardUsingView(activity, it) }
    }

    @JvmStatic
    fun showOnlyKeyboard(activity: Activity?, view: View) {
        // Focus comes first because showSoftInput acts on the view that has input focus.
        view.requestFocus()
        val imm = (activity ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Shows a spinner dialog with the message; title and theme may be null. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun showProgressDialog(activity: Activity?, title: String?, cancelable: Boolean, theme: Int?, message: String): ProgressDialog? {
        // A null or finishing activity gets no dialog, and the method returns null. The caller
        // must dismiss a returned dialog itself.
        if (activity == null || activity.isFinishing) return null
        val dialog = if (theme != null) ProgressDialog(activity, theme) else ProgressDialog(activity)
        title?.let { dialog.setTitle(it) }
        dialog.setMessage(message)
        dialog.setCancelable(cancelable)
        dialog.show()
        return dialog
    }
}
