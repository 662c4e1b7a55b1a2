package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType

/**
 * Member-row updates for one conference. Inheriting TransacterImpl lets these updates run inside
 * transaction blocks, where query listeners are told only after the outermost transaction commits.
 */
internal class MeetingsMemberEntityQueriesImpl(
  private val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), MeetingsMemberEntityQueries {

  public override fun updateMemberType(
    memberType: MemberType,
    confId: String,
    userId: String
  ) {
    // The first argument is the cached statement key and must match the notifyQueries key below.
    // The trailing 3 must equal the number of placeholders.
    driver.execute(1852499499,
        "UPDATE MeetingsMemberEntity SET memberType = ? WHERE confId = ? AND userId = ? AND viewType = 'user'",
        3) {
      // memberType is stored as the adapter's encoded string, so changing the adapter changes what
      // existing rows must hold.
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      bindString(2, confId)
      bindString(3, userId)
    }
    // Re-notifies every query that reads member rows
    notifyQueries(1852499499, {
      // Listeners are told even when no row matched. The list also spans request and spotlight
      // queries, so their observers refresh as well.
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

  public override fun updateNameAndMemberType(
    memberType: MemberType,
    name: String?,
    confId: String,
    userId: String
  ) {
    // Same key rule as in updateMemberType; here four placeholders are bound.
    driver.execute(317727817,
        "UPDATE MeetingsMemberEntity SET memberType = ?, name = ? WHERE confId = ? AND userId = ? AND viewType = 'user'",
        4) {
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      // A null name binds SQL NULL and clears the stored name, rather than leaving it unchanged.
      bindString(2, name)
      bindString(3, confId)
      bindString(4, userId)
    }
    // Re-notifies every query that reads member rows
    notifyQueries(317727817, {
      // Same set as in updateMemberType; a new reader of member rows must be added to both lists.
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
