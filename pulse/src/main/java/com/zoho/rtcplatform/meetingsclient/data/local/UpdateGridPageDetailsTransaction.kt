/*
 * Writes one grid page number to several users of a conference, each with its own grid stream id.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class UpdateGridPageDetailsTransaction(
    private val gridStreamIdUserIdMap: Map<String, String>,
    private val source: MeetingsLocalDataSource,
    private val gridPageNumber: Int,
    private val conferenceId: String,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        // Map keys are stream ids and values are user ids, so a user listed under several keys
        // gets several update calls.
        gridStreamIdUserIdMap.forEach {
            source.dbQuery.updateGridPageDetails(
                gridPageNumber = gridPageNumber,
                gridStreamId = it.key,
                confId = conferenceId,
                userId = it.value
            )
        }
    }
}
