/*
 * Stores the parsed user-details response on the activity. Unless its result is "failure", it
 * consumes a pending click. For a BROADCAST stream it starts a broadcast when a confkey exists.
 * For MSMEETING or ZOOM_MEETING it opens the join link in a browser. It then refreshes the button.
 * Shared state lives on the activity: broadcastObject, isClicked and the view model's stream
 * model.
 */
package com.zoho.zohopulse.main.event

import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.volley.BroadcastUserDetailsParser

/**
 * Handles the user‐details fetch response;
 * may set up the launch of a confkey broadcast or a third-party meeting URL.
 */
class BroadcastUserDetailsCallback(
    private val activity: BroadcastRedirectActivity
) : (BroadcastUserDetailsParser?) -> Unit {
    override fun invoke(parser: BroadcastUserDetailsParser?) {
        activity.broadcastObject = parser?.broadcastUserDetails
        // The comparison is null when the parser, its details or result is null, so a missing
        // response counts as non-failure. Only "failure", in any case, skips the click handling
        // and setButton.
        if (activity.broadcastObject?.result?.equals("failure", ignoreCase = true) != true) {
            if (activity.isClicked) {
                // Cleared before acting, so a later response cannot launch again for the same
                // click.
                activity.isClicked = false
                val model = activity.broadcastEventViewModel?.streamModel?.value
                if (model?.type == "BROADCAST") {
                    val confkeyFromObj = activity.broadcastObject?.confkey ?: ""
                    // With no non-empty confkey in the response or in the stream model, nothing
                    // launches, but setButton still runs.
                    if (confkeyFromObj.isNotEmpty()) {
                        activity.callBroadcast()
                    } else {
                        val confkeyFromModel = activity.broadcastEventViewModel?.streamModel?.value
                            ?.broadcast?.confkey ?: ""
                        if (confkeyFromModel.isNotEmpty()) {
                            activity.callBroadcast()
                        }
                    }
                } else if (model?.type == "MSMEETING" || model?.type == "ZOOM_MEETING") {
                    val joinLink = activity.broadcastEventViewModel?.streamModel?.value
                        ?.event?.onlineMeeting?.joinLink
                    if (joinLink != null) {
                        CommonUtils.openDeeplinkInBrowserIntent(
                            activity.broadcastEventViewModel?.streamModel?.value
                                ?.event?.onlineMeeting?.joinLink,
                            activity
                        )
                    }
                }
            }
            activity.setButton()
        }
    }
}
