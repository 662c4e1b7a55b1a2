/*
 * Reads and writes meeting-member rows through a SQLDelight driver. Each getter wraps a
 * parameterized SELECT on MeetingsMemberEntity, some of them LEFT JOINed to SpotLightMemberEntity,
 * in a Query whose lambda turns cursor columns into values the caller chooses. Each write runs one
 * INSERT, UPDATE or DELETE. The MutableList fields are listener registries that the Query
 * subclasses attach to, and each write then calls notifyQueries with all 25 of them plus the
 * request-member and spotlight lists from the shared database, so observers re-run. Enum columns
 * pass through database.meetingsMemberEntityAdapter in both directions, Booleans are stored as 1
 * or 0, and nullable Ints travel as nullable Longs.
 */
package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.zoho.rtcplatform.MeetingsMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * Keeps the shared database object for two reasons: its column adapters, and the sibling query
 * objects whose listener lists each write notifies. All statements run on the same driver.
 * TransacterImpl supplies notifyQueries and createArguments. When a write happens inside a
 * transaction opened on this transacter, its notification is held until that transaction commits.
 */
internal class MeetingsMemberEntityQueriesImpl(
  internal val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), MeetingsMemberEntityQueries {
  /**
   * Holds the listeners of GetSingleUserTypeMeetingMemberQuery instances. A Query adds itself here
   * when it gains its first listener and removes itself when it loses its last one.
   * copyOnWriteList lets that happen while notifyQueries is iterating over the list.
   */
  internal val getSingleUserTypeMeetingMember: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the role-only lookups built by getSingleUserTypeMeetingMemberRole. Every write
   * below notifies it, including writes that never touch role, such as resetSpeaking or
   * updateCameraStatus.
   */
  internal val getSingleUserTypeMeetingMemberRole: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for GetMeetingMembersExcludingStageMembersQuery. That query's result depends on the
   * stagePosition, memberType and role of other rows, so a write to any member of the conference
   * can change it.
   */
  internal val getMeetingMembersExcludingStageMembers: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the guest-filtered variant of the non-stage member list. Its filter reads userId
   * and role, so an update that only changes role can still change which rows appear.
   */
  internal val getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the name-searched list of all user-view members built by getMeetingMembers.
   */
  internal val getMeetingMembers: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the name-searched list that drops rows whose userId matches 'RT_2_%' while their
   * role is 'NONE'.
   */
  internal val getMeetingMembersExcludingGuestsWithMemberRoleNone: MutableList<Query<*>> = copyOnWriteList()

  internal val getGridPageCount: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for GetStageMembersQuery, whose result also depends on SpotLightMemberEntity rows for
   * the same conference.
   */
  internal val getStageMembers: MutableList<Query<*>> = copyOnWriteList()

  internal val getGridMembers: MutableList<Query<*>> = copyOnWriteList()

  internal val getMeetingMemberByIdIfOutOfStage: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for GetMeetingMemberByIdQuery lookups by conference and user.
   */
  internal val getMeetingMemberById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the query that returns at most one screen_share row.
   */
  internal val getScreenShare: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the EXISTS check on a user-view row. Such a query always yields a single Boolean
   * row, whether or not anything matches.
   */
  internal val isMemberUserViewTypeAvailable: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the EXISTS check on role 'CALL_PARTICIPANT'.
   */
  internal val isMemberAlreadyParticipant: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for single-column audioEnabled lookups.
   */
  internal val getAudioStatusById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for single-column videoEnabled lookups.
   */
  internal val getVideoStatusById: MutableList<Query<*>> = copyOnWriteList()

  internal val getMemberRoleById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the list of user ids whose enableAudioRestricted flag is 1.
   */
  internal val getEnableAudioRestrictedParticipantsIds: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the count that leaves out rows whose role is 'NONE'.
   */
  internal val getMeetingMembersCountExcludingMemberRoleNone: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the plain count of user-view rows.
   */
  internal val getMeetingMembersCount: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the count that leaves out only rows matching 'RT_2_%' whose role is 'NONE'.
   */
  internal val getMeetingMembersCountExcludingGuestsWithMemberRoleNone: MutableList<Query<*>> =
      copyOnWriteList()

  /**
   * Registry for the per-participant audio flags, sorted by name.
   */
  internal val getMembersAudioStatusExcludingAdmins: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for primary and secondary admin user ids.
   */
  internal val getAdminsUserIds: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for secondary admin user ids.
   */
  internal val getSecondaryAdminUserIds: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registry for the list of non-silent participants returned by getAssignPrimaryAdminMembersList.
   */
  internal val getAssignPrimaryAdminMembersList: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Builds a lazily executed Query. The SQL runs only when results are read, and the lambda runs
   * once per row. Columns 0 to 17 are read by position from SELECT *, so reordering the table's
   * columns changes what each mapper argument receives. A Long or String read with !! throws
   * NullPointerException on a NULL cell. Boolean columns become true only for exactly 1, so 0 and
   * 2 both read as false. Columns 13 and 14 are narrowed from Long to Int, which keeps the low 32
   * bits. Column 17 stays null when its cell is NULL.
   */
  override fun <T : Any> getSingleUserTypeMeetingMember(
    confId: String,
    userId: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String?,
      viewType: ViewType,
      memberType: MemberType,
      role: MemberRole,
      isMemberAttendMeeting: Boolean,
      isAudioAvailable: Boolean,
      isVideoAvailable: Boolean,
      isAudioEnabled: Boolean,
      isVideoEnabled: Boolean,
      audioSource: Long,
      userNumber: Int,
      viewNumber: Int,
      initiatorId: String?,
      sourceId: String?,
      presenterId: Int?,
    ) -> T,
  ): Query<T> = GetSingleUserTypeMeetingMemberQuery(confId, userId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it) },
      cursor.getString(5)!!.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it) },
      cursor.getString(6)!!.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getLong(10)!! == 1L,
      cursor.getLong(11)!! == 1L,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!.toInt(),
      cursor.getLong(14)!!.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
    )
  }

  /**
   * Selects only the role column and decodes it through roleAdapter. The cell is asserted
   * non-null, so a NULL role throws while rows are read. With no matching user-view row the query
   * yields no rows: executeAsOne would throw, while executeAsOneOrNull returns null.
   */
  override fun getSingleUserTypeMeetingMemberRole(confId: String, userId: String): Query<MemberRole>
      = GetSingleUserTypeMeetingMemberRoleQuery(confId, userId) { cursor ->
    database.meetingsMemberEntityAdapter.roleAdapter.decode(cursor.getString(0)!!)
  }

  /**
   * Passes limit to the query, where it is held as speakerCount. That many rows, ordered by
   * stagePosition, are removed from the result as the stage. searchQuery goes straight into LIKE,
   * so the caller supplies the wildcards. For example, '%an%' matches 'Dana', and SQLite's default
   * LIKE ignores ASCII case. Rows whose name is NULL never match. Column 18 is the joined
   * SpotLightMemberEntity.userId, which is NULL when the member has no spotlight row; that is why
   * it is read without !!.
   */
  override fun <T : Any> getMeetingMembersExcludingStageMembers(
    confId: String,
    limit: Long,
    searchQuery: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String?,
      viewType: ViewType,
      memberType: MemberType,
      role: MemberRole,
      isMemberAttendMeeting: Boolean,
      isAudioAvailable: Boolean,
      isVideoAvailable: Boolean,
      isAudioEnabled: Boolean,
      isVideoEnabled: Boolean,
      audioSource: Long,
      userNumber: Int,
      viewNumber: Int,
      initiatorId: String?,
      sourceId: String?,
      presenterId: Int?,
      displayPictureUrl: String?,
    ) -> T,
  ): Query<T> = GetMeetingMembersExcludingStageMembersQuery(confId, limit, searchQuery) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it) },
      cursor.getString(5)!!.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it) },
      cursor.getString(6)!!.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getLong(10)!! == 1L,
      cursor.getLong(11)!! == 1L,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!.toInt(),
      cursor.getLong(14)!!.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
      cursor.getString(18),
    )
  }

  /**
   * Takes the same columns and parameters as getMeetingMembersExcludingStageMembers. The query
   * adds one condition that drops a row only when its userId matches the LIKE pattern 'RT_2_%' and
   * its role is 'NONE'. A matching userId with any other role still appears, because either side
   * of the OR keeps the row.
   */
  override fun <T : Any> getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone(
    confId: String,
    limit: Long,
    searchQuery: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String?,
      viewType: ViewType,
      memberType: MemberType,
      role: MemberRole,
      isMemberAttendMeeting: Boolean,
      isAudioAvailable: Boolean,
      isVideoAvailable: Boolean,
      isAudioEnabled: Boolean,
      isVideoEnabled: Boolean,
      audioSource: Long,
      userNumber: Int,
      viewNumber: Int,
      initiatorId: String?,
      sourceId: String?,
      presenterId: Int?,
      displayPictureUrl: String?,
    ) -> T,
  ): Query<T> = GetMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNoneQuery(confId, limit, searchQuery) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it) },
      cursor.getString(5)!!.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it) },
      cursor.getString(6)!!.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getLong(10)!! == 1L,
      cursor.getLong(11)!! == 1L,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!.toInt(),
      cursor.getLong(14)!!.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
      cursor.getString(18),
    )
  }

  /**
   * Lists every user-view row of the conference whose name matches searchQuery, sorted by name,
   * with no stage exclusion and no limit. The join condition compares userId only. A member whose
   * userId has several spotlight rows, in this or any other conference, therefore appears once per
   * joined spotlight row.
   */
  override fun <T : Any> getMeetingMembers(
    confId: String,
    searchQuery: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String?,
      viewType: ViewType,
      memberType: MemberType,
      role: MemberRole,
      isMemberAttendMeeting: Boolean,
      isAudioAvailable: Boolean,
      isVideoAvailable: Boolean,
      isAudioEnabled: Boolean,
      isVideoEnabled: Boolean,
      audioSource: Long,
      userNumber: Int,
      viewNumber: Int,
      initiatorId: String?,
      sourceId: String?,
      presenterId: Int?,
      displayPictureUrl: String?,
    ) -> T,
  ): Query<T> = GetMeetingMembersQuery(confId, searchQuery) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it) },
      cursor.getString(5)!!.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it) },
      cursor.getString(6)!!.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getLong(10)!! == 1L,
      cursor.getLong(11)!! == 1L,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!.toInt(),
      cursor.getLong(14)!!.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
      cursor.getString(18),
    )
  }

  /**
   * Unlimited counterpart of the guest-filtered list. No stage rows are removed; the only rows
   * dropped are those whose userId matches 'RT_2_%' and whose role is 'NONE'.
   */
  override fun <T : Any> getMeetingMembersExcludingGuestsWithMemberRoleNone(
    confId: String,
    searchQuery: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String?,
      viewType: ViewType,
      memberType: MemberType,
      role: MemberRole,
      isMemberAttendMeeting: Boolean,
      isAudioAvailable: Boolean,
      isVideoAvailable: Boolean,
      isAudioEnabled: Boolean,
      isVideoEnabled: Boolean,
      audioSource: Long,
      userNumber: Int,
      viewNumber: Int,
      initiatorId: String?,
      sourceId: String?,
      presenterId: Int?,
      displayPictureUrl: String?,
    ) -> T,
  ): Query<T> = GetMeetingMembersExcludingGuestsWithMemberRoleNoneQuery(confId, searchQuery) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it) },
      cursor.getString(5)!!.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it) },
      cursor.getString(6)!!.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getLong(10)!! == 1L,
      cursor.getLong(11)!! == 1L,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!.toInt(),
      cursor.getLong(14)!!.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
      cursor.getString(18),
    )
  }

  /**
   * Returns at most limit user-view rows that are non-silent and whose role is not 'NONE', ordered
   * by ascending stagePosition. Users listed in SpotLightMemberEntity for this conference are
   * skipped. For example, with stage positions 0, 1 and 9999 and a limit of 2, the rows at 0 and 1
   * come back. A negative limit removes the cap in SQLite. Only 18 columns are read, since there
   * is no spotlight column.
   */
  override fun <T : Any> getStageMembers(
    confId: String,
    limit: Long,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String?,
      viewType: ViewType,
      memberType: MemberType,
      role: MemberRole,
      isMemberAttendMeeting: Boolean,
      isAudioAvailable: Boolean,
      isVideoAvailable: Boolean,
      isAudioEnabled: Boolean,
      isVideoEnabled: Boolean,
      audioSource: Long,
      userNumber: Int,
      viewNumber: Int,
      initiatorId: String?,
      sourceId: String?,
      presenterId: Int?,
    ) -> T,
  ): Query<T> = GetStageMembersQuery(confId, limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it) },
      cursor.getString(5)!!.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it) },
      cursor.getString(6)!!.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getLong(10)!! == 1L,
      cursor.getLong(11)!! == 1L,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!.toInt(),
      cursor.getLong(14)!!.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
    )
  }

  /**
   * Looks up the user-view row of one member, so a screen_share row of the same user never
   * matches. If the member has no such row, the result is empty.
   */
  override fun <T : Any> getMeetingMemberById(
    confId: String,
    userId: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String?,
      viewType: ViewType,
      memberType: MemberType,
      role: MemberRole,
      isMemberAttendMeeting: Boolean,
      isAudioAvailable: Boolean,
      isVideoAvailable: Boolean,
      isAudioEnabled: Boolean,
      isVideoEnabled: Boolean,
      audioSource: Long,
      userNumber: Int,
      viewNumber: Int,
      initiatorId: String?,
      sourceId: String?,
      presenterId: Int?,
    ) -> T,
  ): Query<T> = GetMeetingMemberByIdQuery(confId, userId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it) },
      cursor.getString(5)!!.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it) },
      cursor.getString(6)!!.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getLong(10)!! == 1L,
      cursor.getLong(11)!! == 1L,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!.toInt(),
      cursor.getLong(14)!!.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
    )
  }

  /**
   * Returns at most one screen_share row: among non-silent rows whose role is not 'NONE', the one
   * with the lowest stagePosition. When two rows share that position, SQLite decides which one is
   * returned.
   */
  override fun <T : Any> getScreenShare(
    confId: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String?,
      viewType: ViewType,
      memberType: MemberType,
      role: MemberRole,
      isMemberAttendMeeting: Boolean,
      isAudioAvailable: Boolean,
      isVideoAvailable: Boolean,
      isAudioEnabled: Boolean,
      isVideoEnabled: Boolean,
      audioSource: Long,
      userNumber: Int,
      viewNumber: Int,
      initiatorId: String?,
      sourceId: String?,
      presenterId: Int?,
    ) -> T,
  ): Query<T> = GetScreenShareQuery(confId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it) },
      cursor.getString(5)!!.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it) },
      cursor.getString(6)!!.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getLong(10)!! == 1L,
      cursor.getLong(11)!! == 1L,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!.toInt(),
      cursor.getLong(14)!!.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
    )
  }

  /**
   * EXISTS always yields exactly one row holding 0 or 1, so this query is never empty. True means
   * the conference has a user-view row for that user.
   */
  override fun isMemberUserViewTypeAvailable(confId: String, userId: String): Query<Boolean> =
      IsMemberUserViewTypeAvailableQuery(confId, userId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * True only if some row of that user in the conference has role 'CALL_PARTICIPANT'. viewType is
   * not checked, so any row of the user counts.
   */
  override fun isMemberAlreadyParticipant(confId: String, userId: String): Query<Boolean> =
      IsMemberAlreadyParticipantQuery(confId, userId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Maps the audioEnabled cell to a Boolean, true only for 1. With LIMIT 1 there is at most one
   * row, and an absent member gives an empty result rather than false.
   */
  override fun getAudioStatusById(confId: String, userId: String): Query<Boolean> =
      GetAudioStatusByIdQuery(confId, userId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Video counterpart of getAudioStatusById, with the same empty result for an unknown member.
   */
  override fun getVideoStatusById(confId: String, userId: String): Query<Boolean> =
      GetVideoStatusByIdQuery(confId, userId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Returns one row per user-view member whose enableAudioRestricted is 1 and whose role is not
   * 'NONE'. There is no ORDER BY, so the order of ids is not fixed.
   */
  override fun getEnableAudioRestrictedParticipantsIds(confId: String): Query<String> =
      GetEnableAudioRestrictedParticipantsIdsQuery(confId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * COUNT always returns one row, so an empty conference gives 0, not an empty result. This count
   * leaves out rows whose role is 'NONE'.
   */
  override fun getMeetingMembersCountExcludingMemberRoleNone(confId: String): Query<Long> =
      GetMeetingMembersCountExcludingMemberRoleNoneQuery(confId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts every user-view row of the conference. screen_share rows are not included.
   */
  override fun getMeetingMembersCount(confId: String): Query<Long> =
      GetMeetingMembersCountQuery(confId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts user-view rows except those whose userId matches 'RT_2_%' and whose role is 'NONE'. On
   * the same data the result is never below the count that excludes all 'NONE' rows, and never
   * above the plain count.
   */
  override fun getMeetingMembersCountExcludingGuestsWithMemberRoleNone(confId: String): Query<Long>
      = GetMeetingMembersCountExcludingGuestsWithMemberRoleNoneQuery(confId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns one Boolean per non-silent participant, sorted by name, true where audioEnabled is 1.
   * Primary and secondary admins, and rows with role 'NONE', are left out because only
   * 'CALL_PARTICIPANT' qualifies.
   */
  override fun getMembersAudioStatusExcludingAdmins(confId: String): Query<Boolean> =
      GetMembersAudioStatusExcludingAdminsQuery(confId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Returns the user id of each non-silent user-view row whose role is 'CALL_PRIMARY_ADMIN' or
   * 'CALL_SECONDARY_ADMIN'.
   */
  override fun getAdminsUserIds(confId: String): Query<String> =
      GetAdminsUserIdsQuery(confId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Returns user ids of non-silent secondary admins only; primary admins are not included.
   */
  override fun getSecondaryAdminUserIds(confId: String): Query<String> =
      GetSecondaryAdminUserIdsQuery(confId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Declares the mapper with positional types in the same order as the other full-row mappers,
   * from column 0 through the nullable Int read from column 17. Rows are non-silent user-view
   * participants, in no guaranteed order.
   */
  override fun <T : Any> getAssignPrimaryAdminMembersList(confId: String,
      mapper: (Long, String, String, String?, ViewType, MemberType, MemberRole, Boolean, Boolean,
      Boolean, Boolean, Boolean, Long, Int, Int, String?, String?, Int?) -> T): Query<T> =
      GetAssignPrimaryAdminMembersListQuery(confId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!.let { database.meetingsMemberEntityAdapter.viewTypeAdapter.decode(it) },
      cursor.getString(5)!!.let { database.meetingsMemberEntityAdapter.memberTypeAdapter.decode(it) },
      cursor.getString(6)!!.let { database.meetingsMemberEntityAdapter.roleAdapter.decode(it) },
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getLong(10)!! == 1L,
      cursor.getLong(11)!! == 1L,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!.toInt(),
      cursor.getLong(14)!!.toInt(),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)?.toInt(),
    )
  }

  // ---- statements of part 2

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
    // With INSERT OR REPLACE, a new row that collides on a UNIQUE or PRIMARY KEY constraint makes
    // SQLite delete the old row and insert this one. Every column then takes the new values, not
    // only the ones that changed. The leading integer is the driver's statement cache key, and 18
    // is the placeholder count, which must match the binds below.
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
          // A null pkId binds SQL NULL; the value the column then receives depends on the table
          // definition.
          bindLong(1, pkId)
          bindString(2, confId)
          bindString(3, userId)
          // A null name is stored as NULL, and such a row never matches the name LIKE filters in
          // the list queries.
          bindString(4, name)
          // Enums are written through the same adapters the mappers decode with, so the stored
          // text reads back as the same enum value.
          bindString(5, database.meetingsMemberEntityAdapter.viewTypeAdapter.encode(viewType))
          bindString(6, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
          bindString(7, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
          // Booleans are stored as 1 or 0, and the read side turns them back into true only for 1.
          bindLong(8, if (audioEnabled) 1L else 0L)
          bindLong(9, if (enableAudioRestricted) 1L else 0L)
          bindLong(10, if (videoEnabled) 1L else 0L)
          bindLong(11, if (speaking) 1L else 0L)
          bindLong(12, if (ringing) 1L else 0L)
          bindLong(13, addedTime)
          // Int values widen to Long without loss; the reads narrow them back with toInt().
          bindLong(14, audioWeight.toLong())
          bindLong(15, stagePosition.toLong())
          bindString(16, stageStreamId)
          bindString(17, gridStreamId)
          // A null page number binds SQL NULL rather than a number.
          bindLong(18, gridPageNumber?.toLong())
        }
    // Runs after the insert whether the row was new or replaced. The + operator joins the listener
    // lists into one list, and the lambda is evaluated when notification happens, not when the
    // statement runs.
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
   * Differs from insertOrReplaceMeetingMember only in its conflict clause: an existing conflicting
   * row is left unchanged and no error is raised.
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
    // With OR IGNORE, a conflict skips the row silently, but the notification below still fires.
    // Observers re-run even when nothing was written.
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
          // Parameters follow the column list one for one. Adding a column means adding a
          // placeholder and a bind, and raising the count of 18, all together.
          bindLong(1, pkId)
          bindString(2, confId)
          bindString(3, userId)
          bindString(4, name)
          bindString(5, database.meetingsMemberEntityAdapter.viewTypeAdapter.encode(viewType))
          bindString(6, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
          bindString(7, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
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
    // Each write notifies under its own identifier. Inside one transaction, this write's list is
    // collected once however many times the method runs, and it is delivered after commit.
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


  // ---- statements of part 3


  override fun deleteMeetingMember(
    confId: String,
    userId: String,
    viewType: ViewType,
  ) {
    // Deletes only the row of the given viewType. Removing a member's user row leaves a
    // screen_share row with the same userId in place, and the reverse.
    driver.execute(871679612,
        """DELETE FROM MeetingsMemberEntity WHERE confId = ? AND userId = ? AND viewType = ?""",
        3) {
          bindString(1, confId)
          bindString(2, userId)
          // viewType is encoded through the adapter here, while other statements compare viewType
          // with literals such as 'user'. Both forms must produce the same stored text.
          bindString(3, database.meetingsMemberEntityAdapter.viewTypeAdapter.encode(viewType))
        }
    // A delete that matched no row still triggers the full notification.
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

  /**
   * Sets role 'CALL_PARTICIPANT' on a user-view row unless the row is a primary or secondary
   * admin. For example, a row with role 'NONE' becomes a participant, while a
   * 'CALL_SECONDARY_ADMIN' row keeps its role.
   */
  override fun changeInviteeAsParticipant(confId: String, userId: String) {
    // The role literals in this SQL must equal the strings roleAdapter encodes. Otherwise the
    // guards no longer match and admin rows would be rewritten too.
    driver.execute(1150254179,
        """UPDATE MeetingsMemberEntity SET role = 'CALL_PARTICIPANT' WHERE confId = ? AND userId = ? AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'CALL_SECONDARY_ADMIN'""",
        2) {
          bindString(1, confId)
          bindString(2, userId)
        }
    // A row that is already a participant is rewritten with the same value and still triggers
    // notification.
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

  /**
   * Bulk form of changeInviteeAsParticipant, with the same role guards applied to many userIds. A
   * duplicate id changes nothing extra, because IN only tests membership.
   */
  override fun changeInviteesAsParticipants(confId: String, userIds: Collection<String>) {
    // createArguments builds one placeholder per id, so three ids give '(?, ?, ?)'. An empty
    // collection gives '()', which SQLite accepts; it matches no row, so the update changes
    // nothing.
    val userIdsIndexes = createArguments(count = userIds.size)
    // The cache key is null because the SQL text varies with the number of ids, so the statement
    // is prepared anew on each call. The parameter count is 1 + userIds.size; with ids a and b it
    // is 3.
    driver.execute(null,
        """UPDATE MeetingsMemberEntity SET role = 'CALL_PARTICIPANT' WHERE confId = ? AND userId IN $userIdsIndexes AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'CALL_SECONDARY_ADMIN'""",
        1 + userIds.size) {
          // Binds start at 1. The post-increment hands out 1 for confId, then 2, 3 and so on for
          // the ids in iteration order.
          var __index = 1
          bindString(__index++, confId)
          userIds.forEach {
            bindString(__index++, it)
          }
        }
    // The notification uses a fixed identifier even though the statement itself was run without
    // one.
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

  // ---- statements of part 4


  override fun changeSecondaryAdminsAsParticipants(confId: String, userIds: Collection<String>) {
    // Sets role 'CALL_PARTICIPANT' on the listed user-view rows. Rows that are primary admin or
    // 'NONE' are skipped, and a row that is already 'CALL_PARTICIPANT' is set to the same value.
    val userIdsIndexes = createArguments(count = userIds.size)
    // The guard here excludes 'NONE' rather than the secondary admin role, which is the role this
    // call changes.
    driver.execute(null, "UPDATE MeetingsMemberEntity SET role = 'CALL_PARTICIPANT' WHERE confId = ? AND userId IN $userIdsIndexes AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'NONE'", 1 + userIds.size) {
          // confId takes parameter 1, so the IN list starts at 2. With ids x and y the binds are 1
          // = confId, 2 = x, 3 = y.
          bindString(1, confId)
          var userIndex = 2
          userIds.forEach { userId ->
            bindString(userIndex!!, userId)
            // The index advances after each bind, so the ids fill consecutive slots up to 1 +
            // userIds.size.
            userIndex++
          }
        }
    // Fires after the update however many rows the guards let through, zero included.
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
   * Sets role 'CALL_SECONDARY_ADMIN' on the listed users. A primary admin keeps that role and a
   * 'NONE' row is not changed, so only participants and existing secondary admins end up as
   * secondary admins.
   */
  override fun changeParticipantsAsSecondaryAdmins(confId: String, userIds: Collection<String>) {
    // An empty userIds gives '()', and then no row is changed.
    val userIdsIndexes = createArguments(count = userIds.size)
    // Uses the same WHERE clause as changeSecondaryAdminsAsParticipants; only the role written
    // differs. Keep the two guards in step when changing either.
    driver.execute(null, "UPDATE MeetingsMemberEntity SET role = 'CALL_SECONDARY_ADMIN' WHERE confId = ? AND userId IN $userIdsIndexes AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'NONE'", 1 + userIds.size) {
          bindString(1, confId)
          var userIndex = 2
          userIds.forEach { userId ->
            bindString(userIndex!!, userId)
            userIndex++
          }
        }
    // Notifies under its own fixed identifier, separate from the demotion above.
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
   * Single-user change to 'CALL_SECONDARY_ADMIN' with a different guard: it skips primary admins
   * and current participants. It therefore applies to rows whose role is 'NONE' or any role other
   * than those two. Within this class, a participant is promoted through
   * changeParticipantsAsSecondaryAdmins instead.
   */
  override fun changeInviteeAsSecondaryAdmin(confId: String, userId: String) {
    // Two placeholders, bound as confId and then userId.
    driver.execute(608997131, "UPDATE MeetingsMemberEntity SET role = 'CALL_SECONDARY_ADMIN' WHERE confId = ? AND userId = ? AND viewType = 'user' AND role != 'CALL_PRIMARY_ADMIN' AND role != 'CALL_PARTICIPANT'", 2) {
          bindString(1, confId)
          bindString(2, userId)
        }
    // Notification fires even when the guard left the row unchanged.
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

  // ---- statements of part 5


  public override fun updateMemberType(
    memberType: MemberType,
    confId: String,
    userId: String
  ) {
    // Changes memberType of the user-view row only; a screen_share row of the same user keeps its
    // memberType. The type is encoded through memberTypeAdapter, matching how the mappers decode
    // it.
    driver.execute(1852499499,
        "UPDATE MeetingsMemberEntity SET memberType = ? WHERE confId = ? AND userId = ? AND viewType = 'user'",
        3) {
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      bindString(2, confId)
      bindString(3, userId)
    }
    // Re-notifies every query that reads member rows
    notifyQueries(1852499499, {
      // memberType feeds the 'silent' filters of the stage, screen-share, admin and participant
      // queries. A change of type can therefore move a member into or out of those results.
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
   * Updates memberType and name in one statement, so observers never see one of them changed
   * without the other.
   */
  public override fun updateNameAndMemberType(
    memberType: MemberType,
    name: String?,
    confId: String,
    userId: String
  ) {
    // A null name clears the stored name, after which the row drops out of every name LIKE search.
    driver.execute(317727817,
        "UPDATE MeetingsMemberEntity SET memberType = ?, name = ? WHERE confId = ? AND userId = ? AND viewType = 'user'",
        4) {
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      bindString(2, name)
      bindString(3, confId)
      bindString(4, userId)
    }
    // Re-notifies every query that reads member rows
    notifyQueries(317727817, {
      // A name change also moves the row within the lists that are sorted by name.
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

  // ---- statements of part 6

  override fun updateMemberTypeAndMemberRole(
    memberType: MemberType,
    role: MemberRole,
    confId: String,
    userId: String,
  ) {
    // Sets memberType and role in one UPDATE on the user-view row. Unlike the change* methods
    // there is no guard on the current role, so a primary admin's role can be changed here.
    driver.execute(789298940, """UPDATE MeetingsMemberEntity SET memberType = ?, role = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""", 4) {
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      bindString(2, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
      bindString(3, confId)
      bindString(4, userId)
    }
    // Fires under this statement's own identifier, as every write here does.
    notifyQueries(789298940, {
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
   * name is non-null here, unlike in updateNameAndMemberType, so this path cannot clear a member's
   * name.
   */
  override fun updateNameMemberTypeAndMemberRole(
    memberType: MemberType,
    name: String,
    role: MemberRole,
    confId: String,
    userId: String,
  ) {
    // Five placeholders in SET order and then WHERE order: memberType, name, role, confId, userId.
    driver.execute(-1518849167, """UPDATE MeetingsMemberEntity SET memberType = ?, name = ?, role = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""", 5) {
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      bindString(2, name)
      bindString(3, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
      bindString(4, confId)
      bindString(5, userId)
    }
    // Role and name both change here, so both the role-filtered and the name-sorted observers may
    // see new results.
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

  // ---- statements of part 7

  override fun updateMemberTypeMicCamStatusAndRole(
    memberType: MemberType,
    audioEnabled: Boolean,
    videoEnabled: Boolean,
    role: MemberRole,
    confId: String,
    userId: String,
  ) {
    // trimMargin removes the leading whitespace and the '|' character, plus the blank first and
    // last lines. The driver therefore receives a one-line UPDATE.
    driver.execute(1556920136, """
        |UPDATE MeetingsMemberEntity SET memberType = ?, audioEnabled = ?, videoEnabled = ?, role = ? WHERE confId = ? AND userId = ? AND viewType = 'user'
        """.trimMargin(), 6) {
      // memberType, both media flags and role are written in one statement, so observers never see
      // a partial change.
      bindString(1, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      // audioEnabled and videoEnabled are stored as 1 or 0.
      bindLong(2, if (audioEnabled) 1L else 0L)
      bindLong(3, if (videoEnabled) 1L else 0L)
      bindString(4, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
      bindString(5, confId)
      bindString(6, userId)
    }
    // Queries that read member rows are re-run after the update
    notifyQueries(1556920136) {
      // The audio and video lookups registered here read the flags this statement just wrote.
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
   * Same as updateMemberTypeMicCamStatusAndRole, with name set first. A null name stores NULL.
   */
  override fun updateNameMemberTypeMicCamStatusAndRole(
    name: String?,
    memberType: MemberType,
    audioEnabled: Boolean,
    videoEnabled: Boolean,
    role: MemberRole,
    confId: String,
    userId: String,
  ) {
    // Seven parameters: name, memberType, audioEnabled, videoEnabled and role in SET order, then
    // confId and userId.
    driver.execute(-766820355, """
        |UPDATE MeetingsMemberEntity SET name = ?, memberType = ?, audioEnabled = ?, videoEnabled = ?, role = ? WHERE confId = ? AND userId = ? AND viewType = 'user'
        """.trimMargin(), 7) {
      bindString(1, name)
      bindString(2, database.meetingsMemberEntityAdapter.memberTypeAdapter.encode(memberType))
      bindLong(3, if (audioEnabled) 1L else 0L)
      bindLong(4, if (videoEnabled) 1L else 0L)
      bindString(5, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
      bindString(6, confId)
      bindString(7, userId)
    }
    // Queries that read member rows are re-run after the update
    notifyQueries(-766820355) {
      // The name-sorted lists may reorder, since name is among the columns written.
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

  // ---- statements of part 8

  override fun resetStagePosition(confId: String, excludedUserIds: Collection<String>) {
    // Builds placeholders for the ids to keep. With an empty collection the clause becomes NOT IN
    // (), which is true for every row, so all user rows of the conference are reset.
    val excludedUserIdsIndexes = createArguments(count = excludedUserIds.size)
    // Sets stagePosition to 9999 on every other user-view row. Stage queries sort by ascending
    // stagePosition, so those rows fall behind any row with a smaller position; positions 0, 1 and
    // 9999 sort in that order.
    driver.execute(null, "UPDATE MeetingsMemberEntity SET stagePosition = 9999 WHERE confId = ? AND viewType = 'user' AND userId NOT IN $excludedUserIdsIndexes", excludedUserIds.size + 1) {
      bindString(1, confId)
      // index is zero-based and parameter 1 is confId, so the first excluded id binds at 2.
      excludedUserIds.forEachIndexed { index, excludedUserId ->
        bindString(index + 2, excludedUserId)
      }
    }
    // Re-run every cached query that reads the affected tables.
    notifyQueries(2138597702) {
      // getStageMembers and the stage subqueries sort on the column just rewritten, so their
      // results can change.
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
   * Sets a user's stage position and stage stream id together. stagePosition is the sort key of
   * getStageMembers, getScreenShare and the stage-exclusion subqueries.
   */
  override fun updateStageStreamIdsPosition(
    stagePosition: Int,
    stageStreamId: String?,
    confId: String,
    userId: String,
  ) {
    // Only the user-view row changes; screen_share rows receive their stream id through
    // updateScreenShareStreamId.
    driver.execute(1910912954, "UPDATE MeetingsMemberEntity SET stagePosition = ?, stageStreamId = ? WHERE confId = ? AND userId = ? AND viewType = 'user'", 4) {
      // stagePosition widens from Int to Long for binding.
      bindLong(1, stagePosition.toLong())
      bindString(2, stageStreamId)
      bindString(3, confId)
      bindString(4, userId)
    }
    // Notification follows the update even when no row matched the user.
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
   * Targets the member's screen_share row, not the user row. A null streamId clears both columns.
   */
  override fun updateScreenShareStreamId(streamId: String?, confId: String, userId: String) {
    // The same stream id is used for both the stage and the grid.
    driver.execute(1356272983, "UPDATE MeetingsMemberEntity SET stageStreamId = ?, gridStreamId = ? WHERE confId = ? AND userId = ? AND viewType = 'screen_share'", 4) {
      bindString(1, streamId)
      bindString(2, streamId)
      bindString(3, confId)
      bindString(4, userId)
    }
    // Screen-share observers re-run through the getScreenShare registry included in this list.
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

  // ---- statements of part 9

  override fun updateGridPageDetails(
    gridPageNumber: Int?,
    gridStreamId: String?,
    confId: String,
    userId: String,
  ) {
    // Writes the page number and grid stream id of the user row. A null page number stores NULL.
    driver.execute(-584916298,
        """UPDATE MeetingsMemberEntity SET gridPageNumber = ? , gridStreamId = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""",
        4) {
          // The nullable Int becomes a nullable Long, so null binds SQL NULL.
          bindLong(1, gridPageNumber?.toLong())
          bindString(2, gridStreamId)
          bindString(3, confId)
          bindString(4, userId)
        }
    notifyQueries(-584916298) {
          // Every list named here is joined with + into one List before notifyQueries walks it; an
          // empty list contributes nothing.
          database.requestMemberEntityQueries.getRequestMembersList + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSecondaryAdminUserIds + database.meetingsMemberEntityQueries.getStageMembers + database.meetingsMemberEntityQueries.getMeetingMembersCount + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone + database.spotLightMemberEntityQueries.getSpotLightMembersList + database.meetingsMemberEntityQueries.getGridMembers + database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds + database.meetingsMemberEntityQueries.isMemberAlreadyParticipant + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers + database.meetingsMemberEntityQueries.getVideoStatusById + database.meetingsMemberEntityQueries.getMeetingMemberById + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole + database.meetingsMemberEntityQueries.getScreenShare + database.meetingsMemberEntityQueries.getMemberRoleById + database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage + database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList + database.meetingsMemberEntityQueries.getMeetingMembers + database.meetingsMemberEntityQueries.getGridPageCount + database.meetingsMemberEntityQueries.getAudioStatusById + database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable + database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins + database.meetingsMemberEntityQueries.getAdminsUserIds
        }
  }

  /**
   * Sets speaking to 0 for one user. Among the updates here, only updateAudioWeightAndSpeaking
   * sets it back to 1.
   */
  override fun resetSpeaking(confId: String, userId: String) {
    // Binds confId and then userId, matching the order of the conditions.
    driver.execute(-289373071,
        """UPDATE MeetingsMemberEntity SET speaking = 0 WHERE confId = ? AND viewType = 'user' AND userId = ?""",
        2) {
          bindString(1, confId)
          bindString(2, userId)
        }
    // A reset on a user who was not speaking still notifies.
    notifyQueries(-289373071) {
          database.requestMemberEntityQueries.getRequestMembersList + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSecondaryAdminUserIds + database.meetingsMemberEntityQueries.getStageMembers + database.meetingsMemberEntityQueries.getMeetingMembersCount + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone + database.spotLightMemberEntityQueries.getSpotLightMembersList + database.meetingsMemberEntityQueries.getGridMembers + database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds + database.meetingsMemberEntityQueries.isMemberAlreadyParticipant + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers + database.meetingsMemberEntityQueries.getVideoStatusById + database.meetingsMemberEntityQueries.getMeetingMemberById + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole + database.meetingsMemberEntityQueries.getScreenShare + database.meetingsMemberEntityQueries.getMemberRoleById + database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage + database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList + database.meetingsMemberEntityQueries.getMeetingMembers + database.meetingsMemberEntityQueries.getGridPageCount + database.meetingsMemberEntityQueries.getAudioStatusById + database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable + database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins + database.meetingsMemberEntityQueries.getAdminsUserIds
        }
  }

  /**
   * Adds one to audioWeight and sets speaking = 1 for each listed user. The increment is computed
   * from the stored value inside the statement, so no read is needed first. For example, a weight
   * of 4 becomes 5 after one call, even if the id is listed twice.
   */
  override fun updateAudioWeightAndSpeaking(confId: String, userIds: Collection<String>) {
    // An empty userIds gives IN (), so nothing is incremented.
    val userIdsIndexes = createArguments(count = userIds.size)
    // Not cached (null key), because the length of the placeholder list follows userIds.size.
    driver.execute(null,
        """UPDATE MeetingsMemberEntity SET audioWeight = audioWeight + 1, speaking = 1 WHERE confId = ? AND viewType = 'user' AND userId IN $userIdsIndexes""",
        1 + userIds.size) {
          bindString(1, confId)
          // Ids start at parameter 2: index 0 binds to 2, index 1 to 3.
          userIds.forEachIndexed { index, userIds_ ->
            bindString(index + 2, userIds_)
          }
        }
    // This may run often, and each call re-runs every observed query registered in these lists.
    notifyQueries(-226650704) {
          database.requestMemberEntityQueries.getRequestMembersList + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone + database.meetingsMemberEntityQueries.getSecondaryAdminUserIds + database.meetingsMemberEntityQueries.getStageMembers + database.meetingsMemberEntityQueries.getMeetingMembersCount + database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone + database.spotLightMemberEntityQueries.getSpotLightMembersList + database.meetingsMemberEntityQueries.getGridMembers + database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds + database.meetingsMemberEntityQueries.isMemberAlreadyParticipant + database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers + database.meetingsMemberEntityQueries.getVideoStatusById + database.meetingsMemberEntityQueries.getMeetingMemberById + database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole + database.meetingsMemberEntityQueries.getScreenShare + database.meetingsMemberEntityQueries.getMemberRoleById + database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage + database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList + database.meetingsMemberEntityQueries.getMeetingMembers + database.meetingsMemberEntityQueries.getGridPageCount + database.meetingsMemberEntityQueries.getAudioStatusById + database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable + database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins + database.meetingsMemberEntityQueries.getAdminsUserIds
        }
  }

  // ---- statements of part 10


    override fun updateMicStatus(audioEnabled: Boolean, confId: String, userId: String) {
        // Sets audioEnabled on one user-view row. getAudioStatusById and
        // getMembersAudioStatusExcludingAdmins read that value back.
        driver.execute(
            -1290266366,
            """UPDATE MeetingsMemberEntity SET audioEnabled = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""",
            3
        ) {
            // The Boolean is stored as 1 or 0.
            bindLong(1, if (audioEnabled) 1L else 0L)
            bindString(2, confId)
            bindString(3, userId)
        }
        // Fires whether the flag changed or was set to the value it already had.
        notifyQueries(-1290266366) {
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
     * Sets audioEnabled to 0 on every user-view row of the conference except the listed users.
     * With an empty list, every user row is muted.
     */
    override fun disableMicStatusForAll(confId: String, excludedUserIds: Collection<String>) {
        // Builds one placeholder per excluded id, or '()' when there are none.
        val excludedUserIdsIndexes = createArguments(count = excludedUserIds.size)
        // The parameter count is excludedUserIds.size + 1; two exclusions give 3 parameters and
        // the clause NOT IN (?, ?).
        driver.execute(
            null,
            """UPDATE MeetingsMemberEntity SET audioEnabled = 0 WHERE confId = ? AND viewType = 'user' AND userId NOT IN $excludedUserIdsIndexes""",
            excludedUserIds.size + 1
        ) {
            // confId is bound first, as the first condition in the WHERE clause.
            bindString(1, confId)
            // The excluded ids follow the confId parameter
            excludedUserIds.forEachIndexed { index, element ->
                bindString(index + 2, element)
            }
        }
        // A bulk mute notifies once for all affected rows, not once per row.
        notifyQueries(-1942394985) {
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
     * Sets videoEnabled on one user-view row; getVideoStatusById reads it back.
     */
    override fun updateCameraStatus(videoEnabled: Boolean, confId: String, userId: String) {
        driver.execute(
            1555534574,
            """UPDATE MeetingsMemberEntity SET videoEnabled = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""",
            3
        ) {
            // The Boolean is stored as 1 or 0.
            bindLong(1, if (videoEnabled) 1L else 0L)
            bindString(2, confId)
            bindString(3, userId)
        }
        // Fires after the single-row update, whether or not a row matched.
        notifyQueries(1555534574) {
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

  // ---- statements of part 11

  override fun updateEnableAudioRestrictedStatus(
    enableAudioRestricted: Boolean,
    confId: String,
    userId: String,
  ) {
    // Sets one member's enableAudioRestricted flag. getEnableAudioRestrictedParticipantsIds lists
    // rows where this flag is 1 and role is not 'NONE'.
    driver.execute(
        -947056119,
        """UPDATE MeetingsMemberEntity SET enableAudioRestricted = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""",
        3) {
      // true binds 1 and false binds 0, the value the id list compares with 1.
      bindLong(1, if (enableAudioRestricted) 1L else 0L)
      bindString(2, confId)
      bindString(3, userId)
    }
    // The restricted-id list is among the registries notified here.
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
   * Applies the same flag to every user-view row except the excluded ids. The flag takes parameter
   * 1 and confId parameter 2, which is why the count is 2 + excludedUserIds.size.
   */
  override fun updateEnableAudioRestrictedStatusForAll(
    enableAudioRestricted: Boolean,
    confId: String,
    excludedUserIds: Collection<String>,
  ) {
    // Holds the placeholder string, for example '(?, ?)' for two ids. With no ids it is '()', and
    // then every user row receives the flag.
    val userIdList = createArguments(count = excludedUserIds.size)
    // The null cache key matches the other statements whose SQL length varies with a collection.
    driver.execute(null,
        """UPDATE MeetingsMemberEntity SET enableAudioRestricted = ? WHERE confId = ? AND viewType = 'user' AND userId NOT IN $userIdList""",
        2 + excludedUserIds.size) {
      // The flag fills the SET placeholder before the WHERE parameters.
      bindLong(1, if (enableAudioRestricted) 1L else 0L)
      bindString(2, confId)
      // Excluded user ids fill the placeholders after the two fixed ones
      excludedUserIds.forEachIndexed { index, excludedUserId ->
        bindString(index + 3, excludedUserId)
      }
    }
    // Notifies once for the whole bulk update.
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

  // ---- statements of part 12


    override fun updateMemberRole(
        role: MemberRole,
        confId: String,
        userId: String,
    ) {
        // Writes the role with no guard on the current one, unlike the change* methods. The role
        // is encoded through roleAdapter rather than written as a literal.
        driver.execute(
            1852430183,
            """UPDATE MeetingsMemberEntity SET role = ? WHERE confId = ? AND viewType = 'user' AND userId = ?""",
            3,
        ) {
            // roleAdapter.encode produces the stored text that the literal comparisons in other
            // statements must match.
            bindString(1, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
            bindString(2, confId)
            bindString(3, userId)
        }
        // Refresh every query that reads member data
        notifyQueries(1852430183) {
            // Role-filtered queries such as the admin lists and counts can change membership after
            // this update.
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
     * Deletes every row in MeetingsMemberEntity across all conferences, since the statement has no
     * WHERE clause. It takes no parameters, hence the count of 0 and no binder.
     */
    override fun clearMeetingMembers() {
        driver.execute(-1718842435, """DELETE FROM MeetingsMemberEntity""", 0)
        // Refresh every query that reads member data
        notifyQueries(-1718842435) {
            // Listeners in every conference are notified, matching a delete that spans them all.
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
     * Each execute re-runs the SELECT with the confId and userId captured at construction. The
     * registry passed to Query is where this instance adds itself once it has listeners, which
     * ties it to the notifications sent by the writes above.
     */
    inner class GetSingleUserTypeMeetingMemberQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getSingleUserTypeMeetingMember, mapper) {
        /**
         * executeQuery returns a fresh cursor on each call. Query helpers such as executeAsList
         * walk that cursor and apply the mapper row by row.
         */
        override fun execute(): SqlCursor =
            driver.executeQuery(
                -1789637248,
                """SELECT * FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user' AND userId = ?""",
                2,
            ) {
                // Binds confId first and then userId, in the order of the placeholders in the
                // WHERE clause.
                bindString(1, confId)
                bindString(2, userId)
            }

        /**
         * toString names the source file and query label only; it has no effect on execution.
         */
        override fun toString(): String = "MeetingsMemberEntity.sq:getSingleUserTypeMeetingMember"
    }

    /**
     * Captures confId and userId for the role-only SELECT.
     */
    inner class GetSingleUserTypeMeetingMemberRoleQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getSingleUserTypeMeetingMemberRole, mapper) {
        /**
         * Returns only the role column, which the mapper decodes through roleAdapter.
         */
        override fun execute(): SqlCursor =
            driver.executeQuery(
                261653014,
                """SELECT role FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user' AND userId = ?""",
                2,
            ) {
                bindString(1, confId)
                bindString(2, userId)
            }

        override fun toString(): String = "MeetingsMemberEntity.sq:getSingleUserTypeMeetingMemberRole"
    }

    /**
     * speakerCount holds the limit passed to getMeetingMembersExcludingStageMembers.
     */
    inner class GetMeetingMembersExcludingStageMembersQuery<out T : Any>(
        public val confId: String,
        public val speakerCount: Long,
        public val searchQuery: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersExcludingStageMembers, mapper) {
        /**
         * Works in two steps. The subquery picks the first speakerCount userIds by stagePosition
         * among non-silent rows of the conference whose role is not 'NONE'. The outer query keeps
         * user-view rows whose userId is not among them and whose name matches, sorted by name.
         * For example, positions A=0, B=1, C=5 with speakerCount 2 remove A and B. The subquery
         * has no viewType filter, so a screen_share row's userId can fill a slot.
         */
        override fun execute(): SqlCursor =
            driver.executeQuery(
                77706252,
                """SELECT MeetingsMemberEntity.*, SpotLightMemberEntity.userId FROM MeetingsMemberEntity LEFT JOIN SpotLightMemberEntity ON MeetingsMemberEntity.userId = SpotLightMemberEntity.userId WHERE MeetingsMemberEntity.confId = ? AND MeetingsMemberEntity.viewType = 'user' AND MeetingsMemberEntity.userId NOT IN (SELECT userId FROM MeetingsMemberEntity WHERE confId = ? AND memberType != 'silent' AND role != 'NONE' ORDER BY stagePosition ASC LIMIT ?) AND MeetingsMemberEntity.name LIKE ? ORDER BY MeetingsMemberEntity.name""",
                4,
            ) {
                // confId is bound twice, once for the outer query and once for the subquery, so
                // the excluded stage belongs to the same conference.
                bindString(1, confId)
                bindString(2, confId)
                // SQLite treats a negative LIMIT as no limit, so the subquery would then exclude
                // every qualifying userId.
                bindLong(3, speakerCount)
                bindString(4, searchQuery)
            }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersExcludingStageMembers"
    }

    /**
     * Same captured values as the previous query, registered under its own listener list.
     */
    inner class GetMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNoneQuery<out T : Any>(
        public val confId: String,
        public val speakerCount: Long,
        public val searchQuery: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone, mapper) {
        /**
         * Uses the same two-step stage exclusion as the previous query, plus the guest condition.
         * In LIKE the underscore matches any single character, so 'RT_2_%' also matches ids that
         * have other characters in those positions.
         */
        override fun execute(): SqlCursor =
            driver.executeQuery(
                -2072353228,
                """SELECT MeetingsMemberEntity.*, SpotLightMemberEntity.userId FROM MeetingsMemberEntity LEFT JOIN SpotLightMemberEntity ON MeetingsMemberEntity.userId = SpotLightMemberEntity.userId WHERE MeetingsMemberEntity.confId = ? AND MeetingsMemberEntity.viewType = 'user' AND MeetingsMemberEntity.userId NOT IN (SELECT userId FROM MeetingsMemberEntity WHERE confId = ? AND memberType != 'silent' AND role != 'NONE' ORDER BY stagePosition ASC LIMIT ?) AND name LIKE ? AND (MeetingsMemberEntity.userId NOT LIKE 'RT_2_%' OR MeetingsMemberEntity.role != 'NONE') ORDER BY MeetingsMemberEntity.name""",
                4,
            ) {
                // Binds in the same order as the previous query: confId twice, then speakerCount,
                // then searchQuery.
                bindString(1, confId)
                bindString(2, confId)
                bindLong(3, speakerCount)
                bindString(4, searchQuery)
            }

        override fun toString(): String =
            "MeetingsMemberEntity.sq:getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone"
    }

  // ---- query classes
    private inner class GetMeetingMembersQuery<out T : Any>(
        public val confId: String,
        public val searchQuery: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembers, mapper) {
        /**
         * Uses the same join as the two previous queries without the stage subquery, so all
         * user-view members of the conference come back.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 1414604166,
            sql = """
            |SELECT MeetingsMemberEntity.*, SpotLightMemberEntity.userId FROM MeetingsMemberEntity
            |        LEFT JOIN SpotLightMemberEntity ON MeetingsMemberEntity.userId = SpotLightMemberEntity.userId
            |        WHERE MeetingsMemberEntity.confId = ? AND MeetingsMemberEntity.viewType = 'user' AND
            |        MeetingsMemberEntity.name LIKE ? ORDER BY MeetingsMemberEntity.name
            """.trimMargin(),
            parameters = 2
        ) {
            // searchQuery is bound as given, so a value without '%' matches only exact names,
            // ignoring ASCII case.
            bindString(1, confId)
            bindString(2, searchQuery)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembers"
    }

    /**
     * Private like the other classes below, so only the methods of this class create it.
     */
    private inner class GetMeetingMembersExcludingGuestsWithMemberRoleNoneQuery<out T : Any>(
        public val confId: String,
        public val searchQuery: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersExcludingGuestsWithMemberRoleNone, mapper) {
        /**
         * Combines the plain member list with the 'RT_2_%'-and-'NONE' exclusion; it has no stage
         * subquery and no limit.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -2020626630,
            sql = """
            |SELECT MeetingsMemberEntity.*, SpotLightMemberEntity.userId FROM MeetingsMemberEntity
            |        LEFT JOIN SpotLightMemberEntity ON MeetingsMemberEntity.userId = SpotLightMemberEntity.userId
            |        WHERE MeetingsMemberEntity.confId = ? AND MeetingsMemberEntity.viewType = 'user' AND
            |        MeetingsMemberEntity.name LIKE ? AND
            |        (MeetingsMemberEntity.userId NOT LIKE 'RT_2_%' OR MeetingsMemberEntity.role != 'NONE')
            |        ORDER BY MeetingsMemberEntity.name
            """.trimMargin(),
            parameters = 2
        ) {
            bindString(1, confId)
            bindString(2, searchQuery)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersExcludingGuestsWithMemberRoleNone"
    }

    /**
     * speakerCount carries the limit passed to getStageMembers.
     */
    private inner class GetStageMembersQuery<out T : Any>(
        public val confId: String,
        public val speakerCount: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getStageMembers, mapper) {
        /**
         * The spotlight subquery filters by confId too, so a user spotlighted only in another
         * conference can still appear here.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -1042381469,
            sql = """
            |SELECT * FROM MeetingsMemberEntity WHERE confId = ? AND memberType != 'silent' AND role != 'NONE' AND viewType = 'user' AND
            |        userId NOT IN (SELECT userId FROM SpotLightMemberEntity WHERE confId = ?) ORDER BY stagePosition ASC
            |        LIMIT ?
            """.trimMargin(),
            parameters = 3
        ) {
            bindString(1, confId)
            bindString(2, confId)
            // LIMIT applies after ORDER BY, so the cap keeps the rows with the lowest
            // stagePosition values.
            bindLong(3, speakerCount)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getStageMembers"
    }

    /**
     * Captures the ids for a single-row lookup restricted to viewType 'user'.
     */
    private inner class GetMeetingMemberByIdQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMemberById, mapper) {
        /**
         * There is no LIMIT, so if the table held two user rows for the same member, both would be
         * returned.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 252259839,
            sql = """SELECT * FROM MeetingsMemberEntity WHERE confId = ? AND userId = ? AND viewType = 'user'""",
            parameters = 2
        ) {
            bindString(1, confId)
            bindString(2, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMemberById"
    }

    /**
     * Captures only confId; the screen_share row is chosen in SQL.
     */
    private inner class GetScreenShareQuery<out T : Any>(
        public val confId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getScreenShare, mapper) {
        /**
         * LIMIT 1 after sorting by stagePosition makes the lowest-positioned screen_share row win.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 503159979,
            sql = """
            |SELECT * FROM MeetingsMemberEntity WHERE confId = ? AND memberType != 'silent' AND role != 'NONE' AND viewType = 'screen_share'
            |        ORDER BY stagePosition ASC LIMIT 1
            """.trimMargin(),
            parameters = 1
        ) {
            bindString(1, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getScreenShare"
    }

    /**
     * Captures the ids used inside the EXISTS subquery.
     */
    private inner class IsMemberUserViewTypeAvailableQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(isMemberUserViewTypeAvailable, mapper) {
        /**
         * LIMIT 1 inside EXISTS stops at the first match, and EXISTS itself returns 1 or 0.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 1956672173,
            sql = """
            |SELECT EXISTS(
            |                    SELECT 1 FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user' AND userId = ? LIMIT 1
            |                )
            """.trimMargin(),
            parameters = 2
        ) {
            bindString(1, confId)
            bindString(2, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:isMemberUserViewTypeAvailable"
    }

    /**
     * Captures the ids for the participant-role existence check.
     */
    private inner class IsMemberAlreadyParticipantQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(isMemberAlreadyParticipant, mapper) {
        /**
         * Checks role only, so a screen_share row with role 'CALL_PARTICIPANT' also makes the
         * result 1.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -19638963,
            sql = """
            |SELECT EXISTS(
            |                    SELECT 1 FROM MeetingsMemberEntity WHERE confId = ? AND role = 'CALL_PARTICIPANT' AND userId = ? LIMIT 1
            |                )
            """.trimMargin(),
            parameters = 2
        ) {
            bindString(1, confId)
            bindString(2, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:isMemberAlreadyParticipant"
    }

    /**
     * Captures the ids for the audio flag lookup.
     */
    private inner class GetAudioStatusByIdQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getAudioStatusById, mapper) {
        /**
         * Selects one column and at most one row, which the mapper reads at index 0.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 1626630450,
            sql = """SELECT audioEnabled FROM MeetingsMemberEntity WHERE confId = ? AND userId = ? AND viewType = 'user' LIMIT 1""",
            parameters = 2
        ) {
            bindString(1, confId)
            bindString(2, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getAudioStatusById"
    }

    /**
     * Captures the ids for the video flag lookup.
     */
    private inner class GetVideoStatusByIdQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getVideoStatusById, mapper) {
        /**
         * Same shape as the audio lookup, reading videoEnabled instead.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 180885399,
            sql = """SELECT videoEnabled FROM MeetingsMemberEntity WHERE confId = ? AND userId = ? AND viewType = 'user' LIMIT 1""",
            parameters = 2
        ) {
            bindString(1, confId)
            bindString(2, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getVideoStatusById"
    }

    /**
     * Captures confId for the restricted-id list.
     */
    private inner class GetEnableAudioRestrictedParticipantsIdsQuery<out T : Any>(
        public val confId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getEnableAudioRestrictedParticipantsIds, mapper) {
        /**
         * Requires enableAudioRestricted = 1, so only rows stored with true qualify.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -234371726,
            sql = """
            |SELECT userId FROM MeetingsMemberEntity WHERE confId = ? AND role != 'NONE' AND enableAudioRestricted = 1 AND
            |        viewType = 'user'
            """.trimMargin(),
            parameters = 1
        ) {
            bindString(1, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getEnableAudioRestrictedParticipantsIds"
    }

    /**
     * Captures confId for the count that excludes 'NONE'.
     */
    private inner class GetMeetingMembersCountExcludingMemberRoleNoneQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
            ) : Query<T>(getMeetingMembersCountExcludingMemberRoleNone, mapper) {
        /**
         * COUNT(pkId) skips rows whose pkId is NULL, unlike COUNT(*).
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = -985494506,
                sql = """SELECT COUNT(pkId) FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user' AND role != 'NONE'""",
                parameters = 1
        ) {
            bindString(1, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersCountExcludingMemberRoleNone"
    }

    /**
     * Captures confId for the plain member count.
     */
    private inner class GetMeetingMembersCountQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersCount, mapper) {
        /**
         * Counts only viewType 'user', so screen_share rows never add to this number.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = -1037320407,
                sql = """SELECT COUNT(pkId) FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user'""",
                parameters = 1
        ) {
            bindString(1, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersCount"
    }

    /**
     * Captures confId for the guest-filtered count.
     */
    private inner class GetMeetingMembersCountExcludingGuestsWithMemberRoleNoneQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersCountExcludingGuestsWithMemberRoleNone, mapper) {
        /**
         * trimMargin strips the '|' margins. The first line has no margin, and its trailing space
         * stays inside the SQL without changing its meaning.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = -1536813577,
                sql = """SELECT COUNT(pkId) 
              | FROM MeetingsMemberEntity 
              | WHERE confId = ? AND viewType = 'user' AND (userId NOT LIKE 'RT_2_%' OR role != 'NONE')""".trimMargin(),
                parameters = 1
        ) {
            bindString(1, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersCountExcludingGuestsWithMemberRoleNone"
    }

    /**
     * Captures confId for the per-participant audio list.
     */
    private inner class GetMembersAudioStatusExcludingAdminsQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getMembersAudioStatusExcludingAdmins, mapper) {
        /**
         * ORDER BY name keeps this Boolean list in the same name order as the other name-sorted
         * lists, though rows with equal names have no fixed order.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = 1962925380,
                sql = """SELECT audioEnabled
                    |FROM MeetingsMemberEntity 
                    |WHERE confId = ? AND viewType = 'user' AND
                    |memberType != 'silent' AND role = 'CALL_PARTICIPANT'
                    |ORDER BY name""".trimMargin(),
                parameters = 1
        ) {
            bindString(1, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMembersAudioStatusExcludingAdmins"
    }

    /**
     * Captures confId for the admin id list.
     */
    private inner class GetAdminsUserIdsQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getAdminsUserIds, mapper) {
        /**
         * Parentheses group the two role tests, so the confId, viewType and memberType filters
         * apply to both.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = 2060067617,
                sql = """SELECT userId
                    |FROM MeetingsMemberEntity 
                    |WHERE confId = ? AND viewType = 'user' AND
                    |memberType != 'silent' AND (role = 'CALL_PRIMARY_ADMIN' OR role = 'CALL_SECONDARY_ADMIN')""".trimMargin(),
                parameters = 1
        ) {
            bindString(1, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getAdminsUserIds"
    }

    /**
     * Captures confId for the secondary-admin id list.
     */
    private inner class GetSecondaryAdminUserIdsQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getSecondaryAdminUserIds, mapper) {
        /**
         * Matches a single role value, unlike the admin query above, which accepts two.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = -1454961654,
                sql = """SELECT userId
                    |FROM MeetingsMemberEntity 
                    |WHERE confId = ? AND viewType = 'user' AND
                    |memberType != 'silent' AND role = 'CALL_SECONDARY_ADMIN'""".trimMargin(),
                parameters = 1
        ) {
            bindString(1, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getSecondaryAdminUserIds"
    }

    /**
     * Captures confId for the participant list used by getAssignPrimaryAdminMembersList.
     */
    private inner class GetAssignPrimaryAdminMembersListQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getAssignPrimaryAdminMembersList, mapper) {
        /**
         * There is no ORDER BY, so the order of rows is left to SQLite and can differ between
         * runs.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = 867312275,
                sql = """SELECT * FROM MeetingsMemberEntity 
                    |WHERE 
                    |confId = ? AND viewType = 'user' AND memberType != 'silent'
                    |AND role = 'CALL_PARTICIPANT'""".trimMargin(),
                parameters = 1
        ) {
            bindString(1, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getAssignPrimaryAdminMembersList"
    }
}
