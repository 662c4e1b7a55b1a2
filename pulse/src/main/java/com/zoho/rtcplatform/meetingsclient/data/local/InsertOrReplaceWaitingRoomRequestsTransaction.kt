/*
 * Batch form of the waiting-room request insert: every user id gets a row with the same conference
 * and RequestType, all within the enclosing transaction.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

internal class InsertOrReplaceWaitingRoomRequestsTransaction(
    private val userIds: List<String>,
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val requestType: RequestType,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        // Each pass reads the clock again, so timestamps can step across a batch; a duplicate id
        // calls the insert again for the same user.
        userIds.forEach {
            source.requestDbQuery.insertOrReplaceRequestMember(
                pkId = null,
                confId = conferenceId,
                userId = it,
                requestType = requestType,
                addedTime = (source.getTimeMillis())
            )
        }
    }
}
