/*
 * Looks up a component in a coroutine on the activity's lifecycleScope, so the work is cancelled
 * when the activity is destroyed. startExecute shows a progress dialog that cannot be dismissed by
 * the user, then calls openUrlAsyncCallHandlingComponent. It passes whether the URL names an
 * application other than the current one, and a Ref that may receive a section list. The dialog is
 * then dismissed and the callback is told that the look-up finished. The result goes to the
 * handler, either to open the component screen or to handle a component that does not exist.
 */
package com.zoho.creator.ui.base

import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Finds the component of an open URL that the current section list does not hold (in another
 * application, or only through a details look-up), then opens it through [handler].
 */
class OpenUrlAsyncCallHandling(
    val activity: AppCompatActivity,
    private val callback: Callback?,
    val openUrlInfo: OpenUrlUtil.OpenUrlInfo,
    private val handler: DefaultOpenUrlHandler
) {
    /** Told when the look-up starts and ends. */
    interface Callback {
        fun onLookupStarted()

        fun onLookupFinished()
    }

    fun startExecute() {
        val zcApp = openUrlInfo.zcApp
        val current = ZOHOCreator.getCurrentApplication()
        // The URL counts as another application when no application is current, or when the owner
        // or link name differ. For example, the same owner with a different link name gives true.
        // The environment is not compared here.
        val isOtherAppOpenUrl = current == null || current.appOwner != zcApp.appOwner || current.appLinkName != zcApp.appLinkName
        activity.lifecycleScope.launch {
            callback?.onLookupStarted()
            val dialog = ProgressDialog(activity).apply {
                setMessage(activity.getString(R.string.ui_label_loading) + "...")
                setCancelable(false)
                show()
            }
            // The look-up can fill this Ref with a section list, which then goes to
            // openComponentScreen. If the look-up sets nothing, the list stays null.
            val sectionListRef = Ref.ObjectRef<List<ZCSection>?>()
            val component = try {
                openUrlAsyncCallHandlingComponent(isOtherAppOpenUrl, zcApp, this@OpenUrlAsyncCallHandling, sectionListRef)
            } catch (e: CancellationException) {
                try {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached; here that is ignored.
                    dialog.dismiss()
                } catch (e2: IllegalArgumentException) {
                }
                callback?.onLookupFinished()
                throw e
            } catch (e: ZCException) {
                // A failed look-up is treated the same as a component that was not found.
                null
            }
            try {
                dialog.dismiss()
            } catch (e: IllegalArgumentException) {
            }
            callback?.onLookupFinished()
            // When the activity is finishing, no screen is opened and no error is shown.
            if (activity.isFinishing) {
                return@launch
            }
            if (component != null) {
                handler.openComponentScreen(openUrlInfo, component, sectionListRef.element)
            } else {
                handler.handleComponentNotExistsCase()
            }
        }
    }
}
