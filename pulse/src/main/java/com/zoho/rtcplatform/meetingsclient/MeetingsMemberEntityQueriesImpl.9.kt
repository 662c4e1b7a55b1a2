package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries

// Write operations on MeetingsMemberEntity that update grid page details, reset speaking flags
// and update audio weights, then notify the queries that depend on the meetings member table.
internal class MeetingsMemberEntityQueriesImpl(
    internal val database: RTCPMeetingsDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), MeetingsMemberEntityQueries {
  override fun updateGridPageDetails(
    gridPageNumber: Int?,
    gridStreamId: String?,
    confId: String,
    userId: String,
  ) {
    driver.execute(-584916298,
        """UPDATE MeetingsMemberEntity SET gridPageNumber = ? , gridStreamId = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""",
        4) {
          // A null page number binds SQL NULL and clears the column rather than leaving it
          // unchanged.
          bindLong(1, gridPageNumber?.toLong())
          bindString(2, gridStreamId)
          bindString(3, confId)
          bindString(4, userId)
        }
    // Runs after the update so listeners re-query and see the new values. The list includes
    // request member and spotlight queries, so observers of those are refreshed too.
    notifyQueries(-584916298) {
          database.requestMemberEntityQueries.getRequestMembersList + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSecondaryAdminUserIds + database.meetingsMemberEntityQueries.getStageMembers + database.meetingsMemberEntityQueries.getMeetingMembersCount + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone + database.spotLightMemberEntityQueries.getSpotLightMembersList + database.meetingsMemberEntityQueries.getGridMembers + database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds + database.meetingsMemberEntityQueries.isMemberAlreadyParticipant + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers + database.meetingsMemberEntityQueries.getVideoStatusById + database.meetingsMemberEntityQueries.getMeetingMemberById + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole + database.meetingsMemberEntityQueries.getScreenShare + database.meetingsMemberEntityQueries.getMemberRoleById + database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage + database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList + database.meetingsMemberEntityQueries.getMeetingMembers + database.meetingsMemberEntityQueries.getGridPageCount + database.meetingsMemberEntityQueries.getAudioStatusById + database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable + database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins + database.meetingsMemberEntityQueries.getAdminsUserIds
        }
  }

  /**
   * Clears only the speaking flag. audioWeight keeps its accumulated value.
   */
  override fun resetSpeaking(confId: String, userId: String) {
    driver.execute(-289373071,
        """UPDATE MeetingsMemberEntity SET speaking = 0 WHERE confId = ? AND viewType = 'user' AND userId = ?""",
        2) {
          bindString(1, confId)
          bindString(2, userId)
        }
    notifyQueries(-289373071) {
          database.requestMemberEntityQueries.getRequestMembersList + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSecondaryAdminUserIds + database.meetingsMemberEntityQueries.getStageMembers + database.meetingsMemberEntityQueries.getMeetingMembersCount + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone + database.spotLightMemberEntityQueries.getSpotLightMembersList + database.meetingsMemberEntityQueries.getGridMembers + database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds + database.meetingsMemberEntityQueries.isMemberAlreadyParticipant + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers + database.meetingsMemberEntityQueries.getVideoStatusById + database.meetingsMemberEntityQueries.getMeetingMemberById + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole + database.meetingsMemberEntityQueries.getScreenShare + database.meetingsMemberEntityQueries.getMemberRoleById + database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage + database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList + database.meetingsMemberEntityQueries.getMeetingMembers + database.meetingsMemberEntityQueries.getGridPageCount + database.meetingsMemberEntityQueries.getAudioStatusById + database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable + database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins + database.meetingsMemberEntityQueries.getAdminsUserIds
        }
  }

  /**
   * Each call adds 1 to audioWeight for every matched user. A duplicate id in userIds still
   * matches its row once under IN, so that row is incremented only once.
   */
  override fun updateAudioWeightAndSpeaking(confId: String, userIds: Collection<String>) {
    // One placeholder per id. For example, 3 ids give three placeholders and 4 bound parameters,
    // with confId at position 1.
    val userIdsIndexes = createArguments(count = userIds.size)
    // The SQL text changes with the number of ids, so no fixed statement identifier is passed; the
    // notify id below is still fixed.
    driver.execute(null,
        """UPDATE MeetingsMemberEntity SET audioWeight = audioWeight + 1, speaking = 1 WHERE confId = ? AND viewType = 'user' AND userId IN $userIdsIndexes""",
        1 + userIds.size) {
          bindString(1, confId)
          userIds.forEachIndexed { index, userIds_ ->
            bindString(index + 2, userIds_)
          }
        }
    notifyQueries(-226650704) {
          database.requestMemberEntityQueries.getRequestMembersList + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSecondaryAdminUserIds + database.meetingsMemberEntityQueries.getStageMembers + database.meetingsMemberEntityQueries.getMeetingMembersCount + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone + database.spotLightMemberEntityQueries.getSpotLightMembersList + database.meetingsMemberEntityQueries.getGridMembers + database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds + database.meetingsMemberEntityQueries.isMemberAlreadyParticipant + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers + database.meetingsMemberEntityQueries.getVideoStatusById + database.meetingsMemberEntityQueries.getMeetingMemberById + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole + database.meetingsMemberEntityQueries.getScreenShare + database.meetingsMemberEntityQueries.getMemberRoleById + database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage + database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList + database.meetingsMemberEntityQueries.getMeetingMembers + database.meetingsMemberEntityQueries.getGridPageCount + database.meetingsMemberEntityQueries.getAudioStatusById + database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable + database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins + database.meetingsMemberEntityQueries.getAdminsUserIds
        }
  }
}
