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
        // The null id lets the database assign the key. The row is always stored as admitted
        // (pending_for_admittance false), with an empty grid stream id and grid page -1. Unlike
        // the batch insert, audio weight and stage position come from the caller, and the row is
        // stamped with the current time.
        source.dbQuery.insertOrReplaceMeetingMember(
            id = null,
            conference_id = conferenceId,
            rtcp_user_id = meetingsMember.rtcpUserId,
            name = meetingsMember.name,
            view_type = meetingsMember.viewType,
            member_type = meetingsMember.memberType,
            role = meetingsMember.role,
            audio_enabled = meetingsMember.audioEnabled,
            enable_audio_restricted = meetingsMember.enableAudioRestricted,
            video_enabled = meetingsMember.videoEnabled,
            speaking = meetingsMember.speaking,
            pending_for_admittance = false,
            modified_time = (source.getTimeMillis()),
            audio_weight = audioWeight,
            stage_position = stagePosition,
            stream_id = meetingsMember.streamId,
            grid_stream_id = "",
            grid_page_number = -1
        )
    }
}
