/*
 * Passes the whole list of user ids to one updateAudioWeightAndSpeaking call for a conference, so
 * a batch is one query rather than a loop.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class UpdateAudioWeightAndSpeakingTransaction(
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val userIds: List<String>,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        source.dbQuery.updateAudioWeightAndSpeaking(conferenceId, userIds)
    }
}
