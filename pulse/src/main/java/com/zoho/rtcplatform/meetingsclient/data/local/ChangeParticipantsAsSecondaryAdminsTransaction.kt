/*
 * Captures a conference id and a list of user ids so a batch participant-to-secondary-admin update
 * can run as a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class ChangeParticipantsAsSecondaryAdminsTransaction(
    private val dataSource: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val userIds: List<String>
) : Function1<TransactionWithoutReturn, Unit> {
    /**
     * The whole list goes to one query call, so an empty list still makes that call.
     */
    override fun invoke(transaction: TransactionWithoutReturn) {
        dataSource.dbQuery.changeParticipantsAsSecondaryAdmins(
            conferenceId, userIds,
        )
    }
}
