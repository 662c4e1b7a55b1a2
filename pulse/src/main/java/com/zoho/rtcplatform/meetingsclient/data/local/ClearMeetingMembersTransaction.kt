/*
 * Wraps a single dbQuery.clearMeetingMembers call as a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class ClearMeetingMembersTransaction(
    private val dataSource: MeetingsLocalDataSource
) : Function1<TransactionWithoutReturn, Unit> {
    /**
     * No conference id is passed, so nothing here narrows the clear to one conference.
     */
    override fun invoke(transaction: TransactionWithoutReturn) {
        dataSource.dbQuery.clearMeetingMembers()
    }
}
