package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries

/**
 * Each write method runs its SQL through the driver and then notifies the queries that may have
 * changed.
 */
private class MeetingsMemberEntityQueriesImpl(
  private val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), MeetingsMemberEntityQueries {
  /**
   * Sets stagePosition to 9999 on every 'user' row of the conference except the excluded users.
   * Screen-share rows are left alone.
   */
  override fun resetStagePosition(confId: String, excludedUserIds: Collection<String>) {
    // Builds one placeholder per excluded id, so three ids give "(?, ?, ?)". An empty collection
    // gives an empty list.
    val excludedUserIdsIndexes = createArguments(count = excludedUserIds.size)
    // The statement is run without a cache identifier because its text changes with the size of
    // excludedUserIds, so one prepared statement cannot serve every call.
    driver.execute(null, "UPDATE MeetingsMemberEntity SET stagePosition = 9999 WHERE confId = ? AND viewType = 'user' AND userId NOT IN $excludedUserIdsIndexes", excludedUserIds.size + 1) {
      // Parameter 1 is always confId, so the excluded ids start at parameter 2. The bind count
      // passed to execute is therefore size + 1.
      bindString(1, confId)
      // Binding order must follow the placeholder order that createArguments produced.
      excludedUserIds.forEachIndexed { index, excludedUserId ->
        bindString(index + 2, excludedUserId)
      }
    }
    // Re-run every cached query that reads the affected tables.
    notifyQueries(2138597702) {
      // This list is the same as the one in the other update methods. A new query that reads
      // MeetingsMemberEntity has to be added to each list, or its observers will miss these
      // changes.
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

  override fun updateStageStreamIdsPosition(
    stagePosition: Int,
    stageStreamId: String?,
    confId: String,
    userId: String,
  ) {
    // Only the 'user' row of the member is changed, even if a screen-share row exists for the same
    // confId and userId.
    driver.execute(1910912954, "UPDATE MeetingsMemberEntity SET stagePosition = ?, stageStreamId = ? WHERE confId = ? AND userId = ? AND viewType = 'user'", 4) {
      // SQLite stores integers as 64-bit values, so the Int is widened before binding.
      bindLong(1, stagePosition.toLong())
      // A null stageStreamId writes SQL NULL and clears the column.
      bindString(2, stageStreamId)
      bindString(3, confId)
      bindString(4, userId)
    }
    // Listeners of every query in this list are told to re-run. That includes queries owned by the
    // request-member and spotlight query classes.
    notifyQueries(1910912954) {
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
   * Only the 'screen_share' row of the member is touched.
   */
  override fun updateScreenShareStreamId(streamId: String?, confId: String, userId: String) {
    // The same stream id is used for both the stage and the grid.
    driver.execute(1356272983, "UPDATE MeetingsMemberEntity SET stageStreamId = ?, gridStreamId = ? WHERE confId = ? AND userId = ? AND viewType = 'screen_share'", 4) {
      // Parameters 1 and 2 both take streamId. A null value clears both the stage stream id and
      // the grid stream id.
      bindString(1, streamId)
      bindString(2, streamId)
      bindString(3, confId)
      bindString(4, userId)
    }
    // The identifier matches the one passed to execute above. The cached statement and the
    // notification are both keyed by it.
    notifyQueries(1356272983) {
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
