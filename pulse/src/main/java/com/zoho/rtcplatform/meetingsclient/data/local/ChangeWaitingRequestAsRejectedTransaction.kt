/*
 * Captures one conference id and user id so marking a single waiting request rejected can run as a
 * SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class ChangeWaitingRequestAsRejectedTransaction(
    private val dataSource: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val userId: String
) : Function1<TransactionWithoutReturn, Unit> {
    /**
     * This goes through requestDbQuery, not the member queries on dbQuery.
     */
    override fun invoke(transaction: TransactionWithoutReturn) {
        dataSource.requestDbQuery.changeWaitingRequestAsRejected(conferenceId, userId)
    }
}
