/*
 * Provides sign-out entry points that pass through one shared gate: a network check and, depending
 * on the flag, a confirmation dialog. signOut falls back to a default confirmation message and,
 * once the gate passes, runs a LogoutAsyncTask on the ZC serial executor with the caller's
 * progress dialog and Callback. showSignOutDialog uses the same gate but only invokes the caller's
 * click listener. With no network, an alert is shown and nothing else runs.
 */
package com.zoho.creator.ui.base

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

object SignOutUtil {

    fun signOut(activity: Activity, message: String?, isLogoutCallNeeded: Boolean, progressDialog: AlertDialog?,
                needRestoreAppViewState: Boolean, callback: Callback) {
        var localMessage = message
        // A null or empty message falls back to the default logout confirmation text.
        if (localMessage == null || localMessage.isEmpty()) {
            localMessage = activity.getString(R.string.appsettings_logout_conformation)
        }
        signOutInternal(activity, localMessage, isLogoutCallNeeded) {
            LogoutAsyncTask(activity, progressDialog, needRestoreAppViewState, callback).executeOnExecutor(ZCAsyncTask.ZC_SERIAL_ASYNC_EXECUTOR)
        }
    }

    fun showSignOutDialog(activity: Activity, message: String?, isLogoutCallNeeded: Boolean, positiveBtnClickListener: View.OnClickListener) {
        var localMessage = message
        if (localMessage == null || localMessage.isEmpty()) {
            localMessage = activity.getString(R.string.appsettings_logout_conformation)
        }

        signOutInternal(activity, localMessage, isLogoutCallNeeded) {
            // The listener is given a null View, so it must not depend on its argument.
            positiveBtnClickListener.onClick(null)
        }
    }

    // Runs the listener directly when no confirmation is needed, otherwise only after the user confirms
    private fun signOutInternal(activity: Activity, message: String?, isLogoutCallNeeed: Boolean, listener: View.OnClickListener) {
        // When this flag is true, no dialog is shown and only the network check stands before the
        // listener.
        if (isLogoutCallNeeed) {
            if (ZCBaseUtil.isNetworkAvailable(activity)) {
                listener.onClick(null)
            } else {
                ZCBaseUtil.showAlertDialog(activity, activity.resources.getString(R.string.mapview_message_networkunavailable), "")
            }
        } else {
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(activity, "", message, activity.resources.getString(R.string.appsettings_label_signout))
            // Setting the button's own listener keeps the dialog open when offline; it is
            // dismissed only after the listener has run.
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                if (ZCBaseUtil.isNetworkAvailable(activity)) {
                    listener.onClick(null)
                    alertDialog.dismiss()
                } else {
                    ZCBaseUtil.showAlertDialog(activity, activity.resources.getString(R.string.mapview_message_networkunavailable), "")
                }
            }
        }
    }
    /**
     * onPostExecute receives the dialog to dismiss, which may be null.
     */
    interface Callback {
        fun onPostExecute(resultDialog: AlertDialog?)
        suspend fun doInBack()
    }

}
