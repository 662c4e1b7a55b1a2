/*
 * Reassigns stage slots in one conference: each listed user gets position index + 1 and the stream
 * id at the same index, then every other user's stage position is reset.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class UpdateStageParticipantsTransaction(
    private val userIds: List<String>,
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val streamIds: List<String>
) :(TransactionWithoutReturn) -> Unit{

    override fun invoke(transaction: TransactionWithoutReturn) {
        // streamIds must be at least as long as userIds, or indexing throws; for example, userIds
        // [a, b] gives a position 1 and b position 2.
        userIds.forEachIndexed { index, userId ->
            source.dbQuery.updateStageStreamIdsPosition(
                stagePosition = index + 1,
                stageStreamId = streamIds[index],
                confId = conferenceId,
                userId = userId
            )
        }
        source.dbQuery.resetStagePosition(confId = conferenceId, excludedUserIds = userIds)
    }
}
