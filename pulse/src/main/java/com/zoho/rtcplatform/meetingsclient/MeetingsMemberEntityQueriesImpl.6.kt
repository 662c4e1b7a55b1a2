package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType

// Generated implementation of the meeting member queries. The update operations below change a
// member's type and role, run their SQL, and then notify the dependent query lists.
internal class MeetingsMemberEntityQueriesImpl(
  internal val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), MeetingsMemberEntityQueries {
  /**
   * Sets type and role together for one member of one conference; both values go through the
   * table's column adapters, so the stored text is whatever those adapters encode.
   */
  override fun updateMemberTypeAndMemberRole(
    memberType: MemberType,
    role: MemberRole,
    confId: String,
    userId: String,
  ) {
    // The identifier caches the prepared statement and must match the one passed to notifyQueries.
    // Only rows with viewType 'user' change; if none match, nothing is written but listeners are
    // still notified.
    driver.execute(789298940, """UPDATE MeetingsMemberEntity SET memberType = ?, role = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""", 4) {
      // Bind indexes are 1-based and must follow the order of the placeholders; the count argument
      // (4) must equal the number of them.
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      bindString(2, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
      bindString(3, confId)
      bindString(4, userId)
    }
    // Inside a transaction, notification waits until commit and is keyed by this identifier, so
    // repeated updates notify each query once; outside one, listeners are told at once.
    notifyQueries(789298940, {
      // The list is built only when notification runs. It includes queries from the request and
      // spotlight query classes, so their listeners also re-run after this update.
      database.requestMemberEntityQueries.getRequestMembersList +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember +
          database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getSecondaryAdminUserIds +
          database.meetingsMemberEntityQueries.getStageMembers +
          database.meetingsMemberEntityQueries.getMeetingMembersCount +
          database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone +
          database.spotLightMemberEntityQueries.getSpotLightMembersList +
          database.meetingsMemberEntityQueries.getGridMembers +
          database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds +
          database.meetingsMemberEntityQueries.isMemberAlreadyParticipant +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers +
          database.meetingsMemberEntityQueries.getVideoStatusById +
          database.meetingsMemberEntityQueries.getMeetingMemberById +
          database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole +
          database.meetingsMemberEntityQueries.getScreenShare +
          database.meetingsMemberEntityQueries.getMemberRoleById +
          database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage +
          database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList +
          database.meetingsMemberEntityQueries.getMeetingMembers +
          database.meetingsMemberEntityQueries.getGridPageCount +
          database.meetingsMemberEntityQueries.getAudioStatusById +
          database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable +
          database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins +
          database.meetingsMemberEntityQueries.getAdminsUserIds
    })
  }

  /**
   * Same as updateMemberTypeAndMemberRole, but also overwrites the name; the name is stored as
   * given, without an adapter.
   */
  override fun updateNameMemberTypeAndMemberRole(
    memberType: MemberType,
    name: String,
    role: MemberRole,
    confId: String,
    userId: String,
  ) {
    // Five placeholders, so the count is 5. The identifier differs from the other update so each
    // keeps its own cached statement and notification key.
    driver.execute(-1518849167, """UPDATE MeetingsMemberEntity SET memberType = ?, name = ?, role = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""", 5) {
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      bindString(2, name)
      bindString(3, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
      bindString(4, confId)
      bindString(5, userId)
    }
    notifyQueries(-1518849167, {
      database.requestMemberEntityQueries.getRequestMembersList +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember +
          database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone +
          database.meetingsMemberEntityQueries.getSecondaryAdminUserIds +
          database.meetingsMemberEntityQueries.getStageMembers +
          database.meetingsMemberEntityQueries.getMeetingMembersCount +
          database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone +
          database.spotLightMemberEntityQueries.getSpotLightMembersList +
          database.meetingsMemberEntityQueries.getGridMembers +
          database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds +
          database.meetingsMemberEntityQueries.isMemberAlreadyParticipant +
          database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers +
          database.meetingsMemberEntityQueries.getVideoStatusById +
          database.meetingsMemberEntityQueries.getMeetingMemberById +
          database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole +
          database.meetingsMemberEntityQueries.getScreenShare +
          database.meetingsMemberEntityQueries.getMemberRoleById +
          database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage +
          database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList +
          database.meetingsMemberEntityQueries.getMeetingMembers +
          database.meetingsMemberEntityQueries.getGridPageCount +
          database.meetingsMemberEntityQueries.getAudioStatusById +
          database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable +
          database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins +
          database.meetingsMemberEntityQueries.getAdminsUserIds
    })
  }
}
