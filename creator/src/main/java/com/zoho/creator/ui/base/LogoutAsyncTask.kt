package com.zoho.creator.ui.base

import android.app.Activity
import android.os.AsyncTask
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.runBlocking

/**
 * Signs out off the main thread: shows [progressDialog] (if any), runs the callback's work, then
 * hands the dialog to the callback.
 */
@Suppress("DEPRECATION")
class LogoutAsyncTask(
    private val activity: Activity,
    private val progressDialog: AlertDialog?,
    private val needRestoreAppViewState: Boolean,
    private val callback: SignOutUtil.Callback
) : AsyncTask<Any, Any, Any?>() {

    override fun onPreExecute() {
        if (!activity.isFinishing) {
            progressDialog?.show()
        }
    }

    override fun doInBackground(vararg params: Any): Any? {
        runBlocking { callback.doInBack() }
        return null
    }

    override fun onPostExecute(result: Any?) {
        callback.onPostExecute(progressDialog)
    }
}
