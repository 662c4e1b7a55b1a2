/*
 * Adds one user to the conference spotlight table through spotlightDbQuery, as a function meant to
 * run as a SQLDelight transaction body; addedTime comes from the source clock at run time.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class InsertOrReplaceSpotlightMemberTransaction(
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val userId: String,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        source.spotlightDbQuery.insertOrReplaceSpotlightMember(
            pkId = null,
            confId = conferenceId,
            userId = userId,
            addedTime = (source.getTimeMillis())
        )
    }
}
