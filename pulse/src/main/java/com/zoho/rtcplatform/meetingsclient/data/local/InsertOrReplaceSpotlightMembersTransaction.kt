/*
 * Batch form of the spotlight insert, writing one row per user id for one conference within the
 * single enclosing transaction.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class InsertOrReplaceSpotlightMembersTransaction(
    private val userIds: List<String>,
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        // The clock is read once per user, so timestamps may differ within a batch; an empty list
        // writes nothing.
        userIds.forEach {
            source.spotlightDbQuery.insertOrReplaceSpotlightMember(
                pkId = null,
                confId = conferenceId,
                userId = it,
                addedTime = (source.getTimeMillis())
            )
        }
    }
}
