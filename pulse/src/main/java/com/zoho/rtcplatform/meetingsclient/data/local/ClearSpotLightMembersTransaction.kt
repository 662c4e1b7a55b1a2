/*
 * Wraps a single spotlightDbQuery.clearSpotLightMembers call as a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class ClearSpotLightMembersTransaction(
    private val dataSource: MeetingsLocalDataSource
) : Function1<TransactionWithoutReturn, Unit> {
    /**
     * No conference id is passed, unlike DeleteAllSpotLightMembersTransaction, which passes one.
     */
    override fun invoke(transaction: TransactionWithoutReturn) {
        dataSource.spotlightDbQuery.clearSpotLightMembers()
    }
}
