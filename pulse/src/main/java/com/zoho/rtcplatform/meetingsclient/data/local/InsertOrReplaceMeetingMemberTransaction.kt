/*
 * Writes one meeting member row for a conference, combining fields from an RTCPMeetingsMember with
 * the audio weight and stage position the caller supplies; the object is a function shaped to be
 * passed as the body of a SQLDelight transaction.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

internal class InsertOrReplaceMeetingMemberTransaction(
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val meetingsMember: RTCPMeetingsMember,
    private val audioWeight: Int,
    private val stagePosition: Int,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        // Whatever the member holds, ringing starts false, gridStreamId empty and gridPageNumber
        // -1. addedTime is read from the source clock when the transaction body runs, not when
        // this object is built.
        source.dbQuery.insertOrReplaceMeetingMember(
            pkId = null,
            confId = conferenceId,
            userId = meetingsMember.rtcpUserId,
            name = meetingsMember.name,
            viewType = meetingsMember.viewType,
            memberType = meetingsMember.memberType,
            role = meetingsMember.role,
            audioEnabled = meetingsMember.audioEnabled,
            enableAudioRestricted = meetingsMember.enableAudioRestricted,
            videoEnabled = meetingsMember.videoEnabled,
            speaking = meetingsMember.speaking,
            ringing = false,
            addedTime = (source.getTimeMillis()),
            audioWeight = audioWeight,
            stagePosition = stagePosition,
            stageStreamId = meetingsMember.streamId,
            gridStreamId = "",
            gridPageNumber = -1
        )
    }
}
