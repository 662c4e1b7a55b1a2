/*
 * Passes the videoEnabled flag, conference and user to a single updateCameraStatus call, as a
 * function meant to run as a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class UpdateCameraStatusTransaction(
    private val source: MeetingsLocalDataSource,
    private val videoEnabled: Boolean,
    private val conferenceId: String,
    private val userId: String,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        source.dbQuery.updateCameraStatus(videoEnabled, conferenceId, userId)
    }
}
