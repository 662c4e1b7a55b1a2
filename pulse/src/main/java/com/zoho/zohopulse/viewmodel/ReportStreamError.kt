/*
 * Publishes a StreamApiResult.Error built from null and the something_went_wrong string.
 */
package com.zoho.zohopulse.viewmodel

internal suspend fun StreamViewModel.reportStreamError()
{
    updateStreamResult(StreamApiResult.Error(null, com.zoho.zohopulse.client.R.string.something_went_wrong))
}
