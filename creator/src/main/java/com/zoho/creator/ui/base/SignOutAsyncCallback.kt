/*
 * Sign-out callback that signs out synchronously in the background step, then dismisses the dialog
 * if one is given.
 */
package com.zoho.creator.ui.base

import android.app.Activity
import androidx.appcompat.app.AlertDialog

internal class SignOutAsyncCallback : SignOutUtil.Callback {
    /**
     * Must be set before doInBack runs, or lateinit access throws.
     */
    lateinit var activity: Activity

    override suspend fun doInBack() {
        ZCBaseUtilKt.signOutSync(activity)
    }

    override fun onPostExecute(dialog: AlertDialog?) {
        dialog?.dismiss()
    }
}
