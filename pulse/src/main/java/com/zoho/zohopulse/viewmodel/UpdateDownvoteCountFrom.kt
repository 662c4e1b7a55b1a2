/*
 * Passes the parsed stream's downvote count, null when stream is absent, to updateDownvoteCount.
 */
package com.zoho.zohopulse.viewmodel

import com.zoho.zohopulse.volley.SingleStreamParser

internal suspend fun StreamViewModel.updateDownvoteCountFrom(streamData:SingleStreamParser)
{
    updateDownvoteCount(streamData.singleStream.stream?.downvoteCount)
}
