package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * Generated query object for MeetingsMemberEntity. Through TransacterImpl, its writes can run
 * inside transactions on the same driver.
 */
internal class MeetingsMemberEntityQueriesImpl(
  internal val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), MeetingsMemberEntityQueries {
  /**
   * Writes one member row. If it conflicts with an existing row on a uniqueness constraint, SQLite
   * deletes that row before inserting, so columns not passed here are not kept from the old row.
   */
  override fun insertOrReplaceMeetingMember(
    pkId: Long?,
    confId: String,
    userId: String,
    name: String?,
    viewType: ViewType,
    memberType: MemberType,
    role: MemberRole,
    audioEnabled: Boolean,
    enableAudioRestricted: Boolean,
    videoEnabled: Boolean,
    speaking: Boolean,
    ringing: Boolean,
    addedTime: Long,
    audioWeight: Int,
    stagePosition: Int,
    stageStreamId: String?,
    gridStreamId: String?,
    gridPageNumber: Int?
  ) {
    // This identifier keys the driver's statement cache and must stay unique to this SQL text. The
    // same value is passed to notifyQueries below. The trailing 18 must equal the number of
    // placeholders.
    driver.execute(1513057675, """
        |INSERT OR REPLACE INTO MeetingsMemberEntity(
        |    pkId,
        |    confId,
        |    userId,
        |    name,
        |    viewType,
        |    memberType,
        |    role,
        |    audioEnabled,
        |    enableAudioRestricted,
        |    videoEnabled,
        |    speaking,
        |    ringing,
        |    addedTime,
        |    audioWeight,
        |    stagePosition,
        |    stageStreamId,
        |    gridStreamId,
        |    gridPageNumber
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 18) {
          // Bind indices are 1-based and follow the column list order. Moving a column means
          // renumbering every bind after it.
          bindLong(1, pkId)
          bindString(2, confId)
          bindString(3, userId)
          bindString(4, name)
          // Enums are stored as the strings produced by the database's adapters. Reading rows back
          // relies on those adapters decoding the same strings.
          bindString(5, database.MeetingsMemberEntityAdapter.viewTypeAdapter.encode(viewType))
          bindString(6, database.MeetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
          bindString(7, database.MeetingsMemberEntityAdapter.roleAdapter.encode(role))
          // SQLite has no boolean type, so flags are stored as integers; for example, audioEnabled
          // = true is stored as 1 and false as 0.
          bindLong(8, if (audioEnabled) 1L else 0L)
          bindLong(9, if (enableAudioRestricted) 1L else 0L)
          bindLong(10, if (videoEnabled) 1L else 0L)
          bindLong(11, if (speaking) 1L else 0L)
          bindLong(12, if (ringing) 1L else 0L)
          bindLong(13, addedTime)
          // Int values are widened to Long for binding. This widening cannot lose a value.
          bindLong(14, audioWeight.toLong())
          bindLong(15, stagePosition.toLong())
          bindString(16, stageStreamId)
          bindString(17, gridStreamId)
          // A null page number binds SQL NULL rather than 0.
          bindLong(18, gridPageNumber?.toLong())
        }
    // Listeners on every query listed here are told to re-run after this write, including queries
    // owned by the request-member and spotlight query objects. A new query that reads this table
    // but is not added to this list will not refresh after an insert.
    notifyQueries(1513057675, {database.requestMemberEntityQueries.getRequestMembersList +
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
        database.meetingsMemberEntityQueries.getAdminsUserIds})
  }

  /**
   * Inserts a member row only when no uniqueness constraint is hit. On a conflict, SQLite leaves
   * the existing row as it is and raises no error.
   */
  override fun insertOrIgnoreMeetingMember(
    pkId: Long?,
    confId: String,
    userId: String,
    name: String?,
    viewType: ViewType,
    memberType: MemberType,
    role: MemberRole,
    audioEnabled: Boolean,
    enableAudioRestricted: Boolean,
    videoEnabled: Boolean,
    speaking: Boolean,
    ringing: Boolean,
    addedTime: Long,
    audioWeight: Int,
    stagePosition: Int,
    stageStreamId: String?,
    gridStreamId: String?,
    gridPageNumber: Int?
  ) {
    // The identifier differs from the replace variant because the SQL text differs. Reusing an
    // identifier would let the cache hand back the wrong statement.
    driver.execute(1823838105, """
        |INSERT OR IGNORE INTO MeetingsMemberEntity(
        |    pkId,
        |    confId,
        |    userId,
        |    name,
        |    viewType,
        |    memberType,
        |    role,
        |    audioEnabled,
        |    enableAudioRestricted,
        |    videoEnabled,
        |    speaking,
        |    ringing,
        |    addedTime,
        |    audioWeight,
        |    stagePosition,
        |    stageStreamId,
        |    gridStreamId,
        |    gridPageNumber
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 18) {
          bindLong(1, pkId)
          bindString(2, confId)
          bindString(3, userId)
          bindString(4, name)
          bindString(5, database.MeetingsMemberEntityAdapter.viewTypeAdapter.encode(viewType))
          bindString(6, database.MeetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
          bindString(7, database.MeetingsMemberEntityAdapter.roleAdapter.encode(role))
          bindLong(8, if (audioEnabled) 1L else 0L)
          bindLong(9, if (enableAudioRestricted) 1L else 0L)
          bindLong(10, if (videoEnabled) 1L else 0L)
          bindLong(11, if (speaking) 1L else 0L)
          bindLong(12, if (ringing) 1L else 0L)
          bindLong(13, addedTime)
          bindLong(14, audioWeight.toLong())
          bindLong(15, stagePosition.toLong())
          bindString(16, stageStreamId)
          bindString(17, gridStreamId)
          bindLong(18, gridPageNumber?.toLong())
        }
    // This notification fires even when the insert was ignored and no row changed, so listeners
    // may re-run with unchanged results.
    notifyQueries(1823838105, {database.requestMemberEntityQueries.getRequestMembersList +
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
        database.meetingsMemberEntityQueries.getAdminsUserIds})
  }

}
