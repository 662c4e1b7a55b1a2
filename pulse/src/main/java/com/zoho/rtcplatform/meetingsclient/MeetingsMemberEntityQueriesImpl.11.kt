package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries

/**
 * Writes member rows through the driver, then notifies the affected queries so their listeners
 * re-run. The listener sets cover member, request and spotlight queries.
 */
internal class MeetingsMemberEntityQueriesImpl(
  private val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(), MeetingsMemberEntityQueries {
  /**
   * Changes only the 'user' view-type row of one user in one conference. Other view types of the
   * same user keep their flag.
   */
  override fun updateEnableAudioRestrictedStatus(
    enableAudioRestricted: Boolean,
    confId: String,
    userId: String,
  ) {
    // The fixed identifier lets the driver reuse the prepared statement. The same number is passed
    // to notifyQueries below.
    driver.execute(
        -947056119,
        """UPDATE MeetingsMemberEntity SET enableAudioRestricted = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""",
        3) {
      // The flag is stored as an integer, with 1 for true and 0 for false.
      bindLong(1, if (enableAudioRestricted) 1L else 0L)
      bindString(2, confId)
      bindString(3, userId)
    }
    // Runs after the update so that listeners re-query data that already holds the new value.
    notifyQueries(-947056119) {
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
    }
  }

  /**
   * Sets the flag on every 'user' row of the conference except the listed user ids.
   */
  override fun updateEnableAudioRestrictedStatusForAll(
    enableAudioRestricted: Boolean,
    confId: String,
    excludedUserIds: Collection<String>,
  ) {
    // Builds one placeholder per excluded id, so three ids give three "?" marks in the list.
    val userIdList = createArguments(count = excludedUserIds.size)
    // The identifier is null because the SQL text changes with the number of excluded ids, so a
    // single cached statement cannot serve every call.
    driver.execute(null,
        """UPDATE MeetingsMemberEntity SET enableAudioRestricted = ? WHERE confId = ? AND viewType = 'user' AND userId NOT IN $userIdList""",
        2 + excludedUserIds.size) {
      bindLong(1, if (enableAudioRestricted) 1L else 0L)
      bindString(2, confId)
      // Excluded user ids fill the placeholders after the two fixed ones
      excludedUserIds.forEachIndexed { index, excludedUserId ->
        bindString(index + 3, excludedUserId)
      }
    }
    // This notifies the same query set as the single-user update.
    notifyQueries(-1277958271) {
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
    }
  }
}
