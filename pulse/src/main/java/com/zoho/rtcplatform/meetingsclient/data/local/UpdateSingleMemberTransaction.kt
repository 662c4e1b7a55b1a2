/*
 * Upserts a single member of one conference in the local store as the body of a SQLDelight
 * transaction. If a row already exists for the conference and user, it refreshes member type,
 * audio and video flags and role. It also updates the name, but only when a usable one is present.
 * Otherwise it inserts a full row using the caller's audio weight and stage position.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

internal class UpdateSingleMemberTransaction(
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
    private val meetingsMember:RTCPMeetingsMember,
    private val audioWeight:Int,
    private val stagePosition:Int
):(TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
            // executeAsOne fails unless the query returns exactly one row, and that failure ends
            // the transaction body.
            val isMemberAvailable = source.dbQuery.isMemberUserViewTypeAvailable(conferenceId,meetingsMember.rtcpUserId).executeAsOne()
            if (isMemberAvailable){
                // A null or "unknown" name leaves the stored name untouched, so a placeholder
                // never replaces a known name.
                if (meetingsMember.name==null || meetingsMember.name=="unknown"){
                    source.dbQuery.updateMemberTypeMicCamStatusAndRole(
                        memberType = meetingsMember.memberType,
                        audioEnabled = meetingsMember.audioEnabled,
                        videoEnabled =meetingsMember.videoEnabled,
                        role = meetingsMember.role,
                        confId = conferenceId,
                        userId = meetingsMember.rtcpUserId
                    )
                }else{
                    source.dbQuery.updateNameMemberTypeMicCamStatusAndRole(
                        name = meetingsMember.name,
                        memberType = meetingsMember.memberType,
                        audioEnabled =meetingsMember.audioEnabled,
                        videoEnabled = meetingsMember.videoEnabled,
                        role = meetingsMember.role,
                        confId = conferenceId,
                        userId = meetingsMember.rtcpUserId
                    )
                }
            }else{
                // audioWeight and stagePosition are used only on this insert path. Updates to an
                // existing row leave those columns as they were.
                source.dbQuery.insertOrReplaceMeetingMember(
                    null,
                    conferenceId,
                    meetingsMember.rtcpUserId,
                    meetingsMember.name,
                    meetingsMember.viewType,
                    meetingsMember.memberType,
                    meetingsMember.role,
                    meetingsMember.audioEnabled,
                    meetingsMember.enableAudioRestricted,
                    meetingsMember.videoEnabled,
                    meetingsMember.speaking,
                    false,
                    source.getTimeMillis(),
                    audioWeight,
                    stagePosition,
                    meetingsMember.streamId,
                    "",
                    -1
                )
            }
    }
}
