/*
 * Wraps a single requestDbQuery.clearRequestMembers call as a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class ClearAllRequestsTransaction(
    private val dataSource: MeetingsLocalDataSource
) : Function1<TransactionWithoutReturn, Unit> {
    /**
     * No conference id is passed, so nothing here narrows the clear to one conference.
     */
    override fun invoke(transaction: TransactionWithoutReturn) {
        dataSource.requestDbQuery.clearRequestMembers()
    }
}
