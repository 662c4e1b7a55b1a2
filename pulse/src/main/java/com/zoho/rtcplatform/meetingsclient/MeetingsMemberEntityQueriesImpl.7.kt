package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType

/**
 * Update statements for MeetingsMemberEntity rows. Each update re-runs the listed member queries
 * through notifyQueries from TransacterImpl.
 */
internal class MeetingsMemberEntityQueriesImpl(
  val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), MeetingsMemberEntityQueries {
  /**
   * Changes only rows with viewType 'user' for this confId and userId. Rows of other view types
   * for the same user keep their old values. If no row matches, nothing changes, but listeners are
   * still notified.
   */
  override fun updateMemberTypeMicCamStatusAndRole(
    memberType: MemberType,
    audioEnabled: Boolean,
    videoEnabled: Boolean,
    role: MemberRole,
    confId: String,
    userId: String,
  ) {
    // The same statement id is passed to notifyQueries below, so keep the two equal. The count 6
    // must equal the number of '?' placeholders in the SQL.
    driver.execute(1556920136, """
        |UPDATE MeetingsMemberEntity SET memberType = ?, audioEnabled = ?, videoEnabled = ?, role = ? WHERE confId = ? AND userId = ? AND viewType = 'user'
        """.trimMargin(), 6) {
      // Bind indexes follow placeholder order in the SQL. Reordering the SET columns means
      // renumbering these binds.
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      // Booleans are stored as 1 or 0. For example, audioEnabled = true binds 1L.
      bindLong(2, if (audioEnabled) 1L else 0L)
      bindLong(3, if (videoEnabled) 1L else 0L)
      bindString(4, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
      bindString(5, confId)
      bindString(6, userId)
    }
    // Queries that read member rows are re-run after the update
    notifyQueries(1556920136) {
      // This set also includes queries owned by requestMemberEntityQueries and
      // spotLightMemberEntityQueries, so their listeners refresh too. A new query that reads
      // member rows must be added here in both update methods.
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

  override fun updateNameMemberTypeMicCamStatusAndRole(
    name: String?,
    memberType: MemberType,
    audioEnabled: Boolean,
    videoEnabled: Boolean,
    role: MemberRole,
    confId: String,
    userId: String,
  ) {
    // Same update as above, plus the name column. Here the placeholder count is 7.
    driver.execute(-766820355, """
        |UPDATE MeetingsMemberEntity SET name = ?, memberType = ?, audioEnabled = ?, videoEnabled = ?, role = ? WHERE confId = ? AND userId = ? AND viewType = 'user'
        """.trimMargin(), 7) {
      // A null name binds SQL NULL, which clears any stored name instead of keeping it.
      bindString(1, name)
      bindString(2, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      bindLong(3, if (audioEnabled) 1L else 0L)
      bindLong(4, if (videoEnabled) 1L else 0L)
      bindString(5, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
      // WHERE binds come after the five SET binds, at indexes 6 and 7.
      bindString(6, confId)
      bindString(7, userId)
    }
    // Queries that read member rows are re-run after the update
    notifyQueries(-766820355) {
      // Keep this set identical to the one in updateMemberTypeMicCamStatusAndRole, because both
      // statements change the same rows.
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
