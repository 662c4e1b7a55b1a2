package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries

// Role updates for meeting members; each update notifies every query that reads the member tables.
internal class MeetingsMemberEntityQueriesImpl : TransacterImpl, MeetingsMemberEntityQueries {
  private val database: RTCPMeetingsDatabaseImpl
  private val driver: SqlDriver

  public constructor(database: RTCPMeetingsDatabaseImpl, driver: SqlDriver) : super(driver) {
    this.database = database
    this.driver = driver
  }

  /**
   * Demotes the listed members of one conference to participant. Only 'user' view rows change, and
   * the primary admin and members whose role is 'NONE' are never touched.
   */
  override fun changeSecondaryAdminsAsParticipants(confId: String, userIds: Collection<String>) {
    // Builds one placeholder per id, e.g. three ids give "(?, ?, ?)", which fills bind slots 2 to
    // 4.
    val userIdsIndexes = createArguments(count = userIds.size)
    // The statement id is null because the SQL text changes with the number of user ids, so each
    // call runs uncached. Bind count is 1 + userIds.size, one for confId plus one per id.
    // Duplicate ids are each bound, and IN matches a row once either way.
    driver.execute(null, "UPDATE MeetingsMemberEntity SET role = 'CALL_PARTICIPANT' WHERE confId = ? AND userId IN $userIdsIndexes AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'NONE'", 1 + userIds.size) {
          bindString(1, confId)
          // Slot 1 holds confId, so user ids start at 2 and follow the collection's iteration
          // order.
          var userIndex = 2
          userIds.forEach { userId ->
            bindString(userIndex!!, userId)
            userIndex++
          }
        }
    // After the update, every listed query is told to re-run, including the request-member and
    // spotlight queries from other query groups. A query whose result depends on member role and
    // is left out of this list keeps showing the old role to its observers.
    notifyQueries(1096784012, {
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
   * Promotes the listed members to secondary admin under the same row filter as the demotion, so
   * the primary admin and 'NONE' members keep their role.
   */
  override fun changeParticipantsAsSecondaryAdmins(confId: String, userIds: Collection<String>) {
    val userIdsIndexes = createArguments(count = userIds.size)
    // Uses the same placeholder scheme as the demotion: slot 1 for confId, then one slot per user
    // id, with no statement caching.
    driver.execute(null, "UPDATE MeetingsMemberEntity SET role = 'CALL_SECONDARY_ADMIN' WHERE confId = ? AND userId IN $userIdsIndexes AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'NONE'", 1 + userIds.size) {
          bindString(1, confId)
          var userIndex = 2
          userIds.forEach { userId ->
            bindString(userIndex!!, userId)
            userIndex++
          }
        }
    // Same notify list as the demotion, since both write the role column these queries read.
    notifyQueries(-1784883416, {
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
   * Unlike the bulk promotion, this one excludes participants rather than 'NONE' members. A member
   * with any role other than primary admin or participant is promoted, and that includes 'NONE'.
   */
  override fun changeInviteeAsSecondaryAdmin(confId: String, userId: String) {
    // The SQL text is fixed, so a constant id lets the driver cache the statement.
    driver.execute(608997131, "UPDATE MeetingsMemberEntity SET role = 'CALL_SECONDARY_ADMIN' WHERE confId = ? AND userId = ? AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'CALL_PARTICIPANT'", 2) {
          bindString(1, confId)
          bindString(2, userId)
        }
    // Must list the same queries as the other role updates, because it writes the same column.
    notifyQueries(608997131, {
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
