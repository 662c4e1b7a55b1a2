/*
 * Passes a new MemberType for one user in a conference to updateMemberType, as a function meant to
 * run as a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType

internal class UpdateMemberTypeTransaction(
    private val source: MeetingsLocalDataSource,
    private val memberType: MemberType,
    private val conferenceId: String,
    private val userId: String,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        source.dbQuery.updateMemberType(memberType, conferenceId, userId)
    }
}
