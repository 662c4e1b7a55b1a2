/*
 * Upserts a list of members of one conference into the local meeting store, as the body of a
 * SQLDelight transaction. For each member it first asks whether a row exists for that conference
 * and user. An existing row gets its member type refreshed, and its name only when a usable name
 * came in; a missing row is inserted from the member's fields. The transaction argument itself is
 * never read.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember

internal class UpdateMembersInfoTransaction(
    private val meetingsMembers: List<RTCPMeetingsMember>,
    private val source: MeetingsLocalDataSource,
    private val conferenceId: String
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        meetingsMembers.forEach {
            // executeAsOne fails if the query yields no row or more than one, so any such failure
            // stops the rest of the list.
            val isMemberAvailable = source.dbQuery.isMemberUserViewTypeAvailable(conferenceId, it.rtcpUserId).executeAsOne()
            if (isMemberAvailable) {
                // A null name or the literal "unknown" counts as no name, so the stored name is
                // kept and only the member type changes.
                if (it.name == null || it.name == "unknown") {
                    source.dbQuery.updateMemberType(
                        memberType = it.memberType,
                        confId = conferenceId,
                        userId = it.rtcpUserId
                    )
                } else {
                    source.dbQuery.updateNameAndMemberType(
                        memberType = it.memberType,
                        name = it.name,
                        confId = conferenceId,
                        userId = it.rtcpUserId
                    )
                }
            } else {
                // A new row takes the member's fields, the current time from the source, and fixed
                // values in the slots where the single-member version passes audio weight and
                // stage position.
                source.dbQuery.insertOrReplaceMeetingMember(
                    null,
                    conferenceId,
                    it.rtcpUserId,
                    it.name,
                    it.viewType,
                    it.memberType,
                    it.role,
                    it.audioEnabled,
                    it.enableAudioRestricted,
                    it.videoEnabled,
                    it.speaking,
                    false,
                    source.getTimeMillis(),
                    0,
                    9999,
                    it.streamId,
                    "",
                    0
                )
            }
        }
    }
}
