/*
 * Passes the parsed stream's like count, null without a stream, to updateLikeCount.
 */
package com.zoho.zohopulse.viewmodel

import com.zoho.zohopulse.volley.SingleStreamParser

internal suspend fun StreamViewModel.updateLikeCountFrom(streamData:SingleStreamParser)
{
    updateLikeCount(streamData.singleStream.stream?.likeCount)
}
