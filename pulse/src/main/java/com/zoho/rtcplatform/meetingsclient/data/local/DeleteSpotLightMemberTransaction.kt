/*
 * Captures one conference id and user id so removing a single spotlight member can run as a
 * SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class DeleteSpotLightMemberTransaction(
    private val dataSource: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val userId: String
) : Function1<TransactionWithoutReturn, Unit> {
    /**
     * The receiver is not used, so the delete runs inside whichever transaction calls this.
     */
    override fun invoke(transaction: TransactionWithoutReturn) {
        dataSource.spotlightDbQuery.deleteSpotLightMember(conferenceId, userId)
    }
}
