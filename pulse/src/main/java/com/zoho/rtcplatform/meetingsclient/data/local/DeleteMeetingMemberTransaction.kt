/*
 * Captures a conference id, user id and ViewType so removing one meeting member can run as a
 * SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

internal class DeleteMeetingMemberTransaction(
    private val dataSource: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val userId: String,
    private val viewType: ViewType,
) : Function1<TransactionWithoutReturn, Unit> {
    /**
     * All three values go to deleteMeetingMember in constructor order, and the ViewType is passed
     * as a ViewType object rather than as a string.
     */
    override fun invoke(transaction: TransactionWithoutReturn) {
        dataSource.dbQuery.deleteMeetingMember(
            conferenceId,
            userId,
            viewType,
        )
    }
}
