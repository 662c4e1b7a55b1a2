/*
 * Merges incoming members into one conference's member table. Members already stored get their
 * type, role and usually their name updated, while new ones are inserted with fixed stage and grid
 * values. Each member is checked one at a time through queries on dbQuery, and a stored
 * participant flag can override the incoming role. All of it runs inside the single enclosing
 * SQLDelight transaction.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

internal class InsertOrUpdateMeetingMembersTransaction(
    private val meetingsMembers: List<RTCPMeetingsMember>,
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String,
) :
    (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        meetingsMembers.forEach { member ->
            val isMemberPresent =
                source.dbQuery.isMemberUserViewTypeAvailable(
                    conferenceId,
                    member.rtcpUserId
                ).executeAsOne()
            if (isMemberPresent) {
                var newMember = member
                // Admin roles skip the check and are written as received; for example, an incoming
                // SECONDARY_ADMIN is stored as SECONDARY_ADMIN even when the stored row counts as
                // a participant.
                if ((member.role != MemberRole.PRIMARY_ADMIN) && (member.role != MemberRole.SECONDARY_ADMIN)) {
                    val isPromotingParticipants =
                        source.dbQuery
                            .isMemberAlreadyParticipant(conferenceId, member.rtcpUserId)
                            .executeAsOne()
                    // Any other incoming role is replaced by PARTICIPANT when the stored row
                    // already counts as a participant.
                    if (isPromotingParticipants) {
                        newMember = member.copy(role = MemberRole.PARTICIPANT)
                    }
                }

                // A null name or the literal "unknown" never overwrites the stored name; in that
                // case only member type and role change.
                if (newMember.name != null && newMember.name != "unknown") {
                    source.dbQuery.updateNameMemberTypeAndMemberRole(
                        newMember.memberType,
                        newMember.name,
                        newMember.role,
                        conferenceId,
                        newMember.rtcpUserId,
                    )
                } else
                    source.dbQuery.updateMemberTypeAndMemberRole(
                        newMember.memberType,
                        newMember.role,
                        conferenceId,
                        newMember.rtcpUserId
                    )
            } else {
                // New members start with audioWeight 0, stagePosition 9999 and gridPageNumber 0,
                // unlike the -1 that InsertOrReplaceMeetingMemberTransaction writes.
                source.dbQuery.insertOrIgnoreMeetingMember(
                    pkId = null,
                    confId = conferenceId,
                    userId = member.rtcpUserId,
                    name = member.name,
                    viewType = member.viewType,
                    memberType = member.memberType,
                    role = member.role,
                    audioEnabled = member.audioEnabled,
                    enableAudioRestricted = member.enableAudioRestricted,
                    videoEnabled = member.videoEnabled,
                    speaking = member.speaking,
                    ringing = false,
                    addedTime = (source.getTimeMillis()),
                    audioWeight = 0,
                    stagePosition = 9999,
                    stageStreamId = member.streamId,
                    gridStreamId = "",
                    gridPageNumber = 0
                )
            }
        }
    }
}
