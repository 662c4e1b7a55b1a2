/*
 * Passes the parsed stream's upvote count, null without a stream, to updateUpvoteCount.
 */
package com.zoho.zohopulse.viewmodel

import com.zoho.zohopulse.volley.SingleStreamParser

internal suspend fun StreamViewModel.updateUpvoteCountFrom(streamData:SingleStreamParser)
{
    updateUpvoteCount(streamData.singleStream.stream?.upvoteCount)
}
