/*
 * Stores a screen-share stream id for one user in one conference with a single query, written as a
 * body to pass to a SQLDelight transaction.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class UpdateScreenShareStreamIdTransaction(
    private val source: MeetingsLocalDataSource,
    private val streamId: String,
    private val conferenceId: String,
    private val userId: String
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        source.dbQuery.updateScreenShareStreamId(streamId = streamId, confId = conferenceId, userId = userId)
    }
}
