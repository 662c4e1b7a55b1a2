package com.zoho.zohopulse.main.event

import android.view.View

/**
 * Task that collects private comment count updates from the activity's flow
 * and updates the UI accordingly
 */
internal class CollectPrivateCommentsTask(
    private val activity: BroadcastRedirectActivity,
) {

    /**
     * Suspends for as long as collection runs. Cancel the calling coroutine to stop it.
     */
    suspend fun execute() {
        activity.privateCommentCountFlow.collect {
            // The icon shows only for a positive count; zero hides it.
            if (it > 0) {
                activity.broadcastRedirectBinding.privateCommentImg.visibility = View.VISIBLE
            } else {
                activity.broadcastRedirectBinding.privateCommentImg.visibility = View.GONE
            }
        }
    }
}
