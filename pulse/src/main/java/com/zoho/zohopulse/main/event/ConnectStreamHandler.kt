/*
 * Applies one stream result from the event view model to the broadcast redirect screen. It
 * implements a one-argument function type, so it can be passed wherever a stream callback is
 * expected. Each call hands the broadcast and the private comment count to the activity, sets the
 * toolbar title by stream type, and picks between the content and the blank state. It then rebinds
 * the layout item, lays out the attachments and shows or hides the join action. The emitted count
 * is what CollectPrivateCommentsTask collects to toggle the private comment icon.
 */
package com.zoho.zohopulse.main.event

import android.view.View

import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel

/**
 * Handles the stream data updates from the event view model
 */
internal class ConnectStreamHandler(
    private val activity: BroadcastRedirectActivity,
) : (ConnectSingleStreamModel?) -> Unit {

    override fun invoke(connectSingleStream: ConnectSingleStreamModel?) {
        activity.setBroadcastObject(connectSingleStream?.broadcast)
        // A null stream or a missing count emits 0, which hides the private comment icon.
        activity.privateCommentCountFlow.tryEmit(connectSingleStream?.privateCommentCount ?: 0)
        // Any other type, including null, leaves the toolbar title unchanged.
        when (connectSingleStream?.type) {
            "ZOOM_MEETING" -> {
                activity.broadcastRedirectBinding.toolbar.toolbarTitle.text =
                    activity.getString(R.string.zoom_meeting)
            }

            "MSMEETING" -> {
                activity.broadcastRedirectBinding.toolbar.toolbarTitle.text =
                    activity.getString(R.string.ms_teams_meeting)
            }

            "BROADCAST" -> {
                // Only broadcasts trigger a further broadcast fetch for the activity's stream id,
                // as well as setting the title.
                activity.broadcastEventViewModel?.broadcastAPICall(activity.streamId)
                activity.broadcastRedirectBinding.toolbar.toolbarTitle.text =
                    activity.getString(R.string.broadcast)
            }
        }

        // A stream whose event has a stream id counts as loaded. A failure result shows the blank
        // state, keeping its default text unless an error reason is given. Anything else hides the
        // blank state without clearing the loading flag.
        if (connectSingleStream != null && !connectSingleStream.event?.streamId.isNullOrEmpty()) {
            activity.broadcastRedirectBinding.blankStateLayout.visibility = View.GONE
            activity.broadcastRedirectBinding.isLoading = false
        } else if (connectSingleStream?.result.equals("failure", ignoreCase = true)) {
            activity.broadcastRedirectBinding.blankStateLayout.visibility = View.VISIBLE
            if (!connectSingleStream?.errorReason.isNullOrEmpty()) {
                activity.broadcastRedirectBinding.blankStateText.text =
                    connectSingleStream?.errorReason
            }
            activity.broadcastRedirectBinding.isLoading = false
        } else {
            activity.broadcastRedirectBinding.blankStateLayout.visibility = View.GONE
        }
        activity.broadcastRedirectBinding.refreshLayout.isRefreshing = false
        // The item comes from the view model's current stream value rather than the argument, and
        // falls back to an empty model.
        activity.broadcastRedirectBinding.item =
            (activity.broadcastEventViewModel?.streamModel?.value)
                ?: ConnectSingleStreamModel()
        // Bottom padding equals the comment bar's current height, which is 0 if that bar has not
        // been measured yet.
        activity.broadcastRedirectBinding.scrollview.setPaddingRelative(
            0,
            0,
            0,
            activity.broadcastRedirectBinding.commentBottomLayout.height,
        )
        activity.setAttachments(connectSingleStream?.broadcast?.recordings)

        if (connectSingleStream != null && !connectSingleStream.event?.onlineMeeting?.joinLink.isNullOrEmpty()) {
            // A null type counts as BROADCAST, so the join action stays hidden; it is shown only
            // for MSMEETING or ZOOM_MEETING streams that have a join link.
            val type = connectSingleStream.type ?: "BROADCAST"
            if (type == "MSMEETING") {
                activity.broadcastRedirectBinding.toolbar.toolbarClick.visibility = View.VISIBLE
                activity.broadcastRedirectBinding.toolbar.toolbarClickText.text =
                    activity.getString(R.string.join)
            } else if (type == "ZOOM_MEETING") {
                activity.broadcastRedirectBinding.toolbar.toolbarClick.visibility = View.VISIBLE
                activity.broadcastRedirectBinding.toolbar.toolbarClickText.text =
                    activity.getString(R.string.join)
            } else {
                activity.broadcastRedirectBinding.toolbar.toolbarClick.visibility = View.GONE
            }
        } else {
            activity.broadcastRedirectBinding.toolbar.toolbarClick.visibility = View.GONE
        }
    }
}
