/*
 * Captures one conference id and user id so a single invitee-to-participant update can run as the
 * body of a SQLDelight transaction.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class ChangeInviteeAsParticipantTransaction(
    private val dataSource: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val userId: String
) : Function1<TransactionWithoutReturn, Unit> {
    /**
     * The receiver is not used, so the update runs inside whichever transaction calls this.
     */
    override fun invoke(transaction: TransactionWithoutReturn) {
        dataSource.dbQuery.changeInviteeAsParticipant(
            conferenceId, userId,
        )
    }
}
