/*
 * Passes a new MemberRole for one user in a conference to updateMemberRole, as a function meant to
 * run as a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole

internal class UpdateMemberRoleTransaction(
    private val source: MeetingsLocalDataSource,
    private val role: MemberRole,
    private val conferenceId: String,
    private val userId: String,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        source.dbQuery.updateMemberRole(role, conferenceId, userId)
    }
}
