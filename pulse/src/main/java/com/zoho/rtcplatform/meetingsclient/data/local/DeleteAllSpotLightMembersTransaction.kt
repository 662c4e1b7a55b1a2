/*
 * Captures a conference id so deleting that conference's spotlight members can run as a SQLDelight
 * transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class DeleteAllSpotLightMembersTransaction(
    private val dataSource: MeetingsLocalDataSource,
    private val conferenceId: String
) : Function1<TransactionWithoutReturn, Unit> {
    /**
     * The conference id is the only argument, so no user filter is applied.
     */
    override fun invoke(transaction: TransactionWithoutReturn) {
        dataSource.spotlightDbQuery.deleteAllSpotLightMembers(
            conferenceId,
        )
    }
}
