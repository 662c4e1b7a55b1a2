package com.zoho.zohopulse.main.event

import com.zoho.zohopulse.volley.StartBroadcastParser

/**
 * Handles the result of starting a broadcast
 * and, if successful, calls the broadcast API for the stream.
 */
class StartBroadcastCallback(
    private val activity: BroadcastRedirectActivity
) : (StartBroadcastParser?) -> Unit {
    override fun invoke(parser: StartBroadcastParser?) {
        // A null parser, a null result or any value other than "success" all count as failure, and
        // nothing is called then.
        val success = parser?.startBroadcast
            ?.result
            ?.equals("success", ignoreCase = true) == true
        if (success) {
            activity.broadcastEventViewModel?.broadcastAPICall(
                activity.streamId
            )
        }
    }
}
