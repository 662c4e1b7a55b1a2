/*
 * Records one waiting-room request of the given RequestType for a user in a conference through
 * requestDbQuery, run as a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

internal class InsertOrReplaceWaitingRoomRequestTransaction(
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val userId: String,
    private val requestType: RequestType,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        // addedTime is taken from the source clock when the body runs, so these times follow
        // execution order rather than construction order.
        source.requestDbQuery.insertOrReplaceRequestMember(
            pkId = null,
            confId = conferenceId,
            userId = userId,
            requestType = requestType,
            addedTime = (source.getTimeMillis())
        )
    }
}
