/*
 * Per-user counterpart of the ForAll restricted-audio transaction: passes the flag, the conference
 * and one user id to updateEnableAudioRestrictedStatus inside a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class UpdateEnableAudioRestrictedStatusTransaction(
    private val source: MeetingsLocalDataSource,
    private val enableAudioRestricted: Boolean,
    private val conferenceId: String,
    private val userId: String,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        source.dbQuery.updateEnableAudioRestrictedStatus(
            enableAudioRestricted,
            conferenceId,
            userId
        )
    }
}
