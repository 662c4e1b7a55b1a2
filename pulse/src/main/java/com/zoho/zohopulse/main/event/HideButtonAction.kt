/*
 * Serves as a no-argument callback that hides the activity's toolbar click view when its stored
 * stream id matches the activity's current one, ignoring case.
 */
package com.zoho.zohopulse.main.event

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hides the toolbar button if the given streamId matches the current streamId
 */
internal class HideButtonAction(
    private val localStreamId: String?,
    private val activity: BroadcastRedirectActivity
) : () -> Unit {
    override fun invoke() {
        invokeIfSameStream()
    }

    fun invokeIfSameStream() {
        // A null stored id does nothing.
        localStreamId?.let { localStreamId ->
            if (localStreamId.equals(activity.streamId, ignoreCase = true)) {
                // Runs the change on the main dispatcher, so callers need not be on the UI thread.
                CoroutineScope(Dispatchers.Main).launch {
                    activity.broadcastRedirectBinding.toolbar.toolbarClick.visibility =
                        View.GONE
                }

            }
        }
    }

}
