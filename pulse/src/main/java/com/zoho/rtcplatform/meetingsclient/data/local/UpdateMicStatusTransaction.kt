/*
 * Sets one user's microphone flag in one conference with a single query, shaped as a body that a
 * caller can run inside a SQLDelight transaction.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class UpdateMicStatusTransaction(
    private val source: MeetingsLocalDataSource,
    private val audioEnabled: Boolean,
    private val conferenceId: String,
    private val userId: String
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        source.dbQuery.updateMicStatus(
                audioEnabled = audioEnabled, confId = conferenceId,
                userId = userId
        )
    }

}
