/*
 * Calls resetSpeaking for a single user in one conference, as a function meant to run as a
 * SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class ResetSpeakingTransaction(
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val userId: String,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        source.dbQuery.resetSpeaking(conferenceId, userId)
    }
}
