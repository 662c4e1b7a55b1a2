package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * Each write below runs one SQL statement and then tells every listed query that it may be stale,
 * so observers of those queries re-read.
 */
internal class MeetingsMemberEntityQueriesImpl(
  public val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), MeetingsMemberEntityQueries {

  override fun deleteMeetingMember(
    confId: String,
    userId: String,
    viewType: ViewType,
  ) {
    // The first argument is the key for the prepared statement, and the same key is passed to
    // notifyQueries below.
    driver.execute(871679612,
        """DELETE FROM MeetingsMemberEntity WHERE confId = ? AND userId = ? AND viewType = ?""",
        3) {
          bindString(1, confId)
          bindString(2, userId)
          // The view type goes through the table's adapter, so it matches the stored text exactly.
          // Binding the raw value could skip rows that were written in encoded form.
          bindString(3, database.MeetingsMemberEntityAdapter.viewTypeAdapter.encode(viewType))
        }
    // This runs after the delete. Any query that reads this table and is missing from the list
    // will keep showing the deleted member.
    notifyQueries(871679612, {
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

  override fun changeInviteeAsParticipant(confId: String, userId: String) {
    // Primary and secondary admins are excluded, so this never demotes an admin. Only 'user'
    // view-type rows change. If no row matches, nothing is updated, but the listeners below are
    // still notified.
    driver.execute(1150254179,
        """UPDATE MeetingsMemberEntity SET role = 'CALL_PARTICIPANT' WHERE confId = ? AND userId = ? AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'CALL_SECONDARY_ADMIN'""",
        2) {
          bindString(1, confId)
          bindString(2, userId)
        }
    notifyQueries(1150254179, {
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

  override fun changeInviteesAsParticipants(confId: String, userIds: Collection<String>) {
    // This builds one placeholder per id. For example, 3 ids give "(?, ?, ?)".
    val userIdsIndexes = createArguments(count = userIds.size)
    // The key is null because the SQL text changes with the number of ids, so one cached statement
    // could not serve every call.
    driver.execute(null,
        """UPDATE MeetingsMemberEntity SET role = 'CALL_PARTICIPANT' WHERE confId = ? AND userId IN $userIdsIndexes AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'CALL_SECONDARY_ADMIN'""",
        1 + userIds.size) {
          // Binding follows placeholder order: confId at index 1, then the ids at 2 to n + 1 in
          // iteration order. Duplicate ids just bind the same value twice, which the IN test
          // tolerates.
          var __index = 1
          bindString(__index++, confId)
          userIds.forEach {
            bindString(__index++, it)
          }
        }
    // A fixed key is used here even though the statement itself is not cached. It identifies this
    // write to the listeners of the same queries as the single-id version.
    notifyQueries(-1590400857, {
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
