package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.zoho.rtcplatform.MeetingsMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * This implements the member-entity queries on one SqlDriver. It extends TransacterImpl so these
 * statements can run inside the transactions that class provides. Each list below holds the live
 * Query objects for one statement.
 */
private class MeetingsMemberEntityQueriesImpl(
  private val database: RTCPMeetingsDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), MeetingsMemberEntityQueries {
  /**
   * copyOnWriteList lets queries be added or removed while the list is being iterated. Each add or
   * remove copies the list, which suits lists that are read far more often than they change.
   */
  private val getSingleUserTypeMeetingMember: MutableList<Query<*>> = copyOnWriteList()

  private val getSingleUserTypeMeetingMemberRole: MutableList<Query<*>> = copyOnWriteList()

  private val getMeetingMembersExcludingStageMembers: MutableList<Query<*>> = copyOnWriteList()

  private val getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone: MutableList<Query<*>> = copyOnWriteList()

  private val getMeetingMembers: MutableList<Query<*>> = copyOnWriteList()

  private val getMeetingMembersExcludingGuestsWithMemberRoleNone: MutableList<Query<*>> = copyOnWriteList()

  private val getGridPageCount: MutableList<Query<*>> = copyOnWriteList()

  private val getStageMembers: MutableList<Query<*>> = copyOnWriteList()

  private val getGridMembers: MutableList<Query<*>> = copyOnWriteList()

  private val getMeetingMemberByIdIfOutOfStage: MutableList<Query<*>> = copyOnWriteList()

  private val getMeetingMemberById: MutableList<Query<*>> = copyOnWriteList()

  private val getScreenShare: MutableList<Query<*>> = copyOnWriteList()

  private val isMemberUserViewTypeAvailable: MutableList<Query<*>> = copyOnWriteList()

  private val isMemberAlreadyParticipant: MutableList<Query<*>> = copyOnWriteList()

  private val getAudioStatusById: MutableList<Query<*>> = copyOnWriteList()

  private val getVideoStatusById: MutableList<Query<*>> = copyOnWriteList()

  private val getMemberRoleById: MutableList<Query<*>> = copyOnWriteList()

  private val getEnableAudioRestrictedParticipantsIds: MutableList<Query<*>> = copyOnWriteList()

  private val getMeetingMembersCountExcludingMemberRoleNone: MutableList<Query<*>> = copyOnWriteList()

  private val getMeetingMembersCount: MutableList<Query<*>> = copyOnWriteList()

  private val getMeetingMembersCountExcludingGuestsWithMemberRoleNone: MutableList<Query<*>> =
      copyOnWriteList()

  private val getMembersAudioStatusExcludingAdmins: MutableList<Query<*>> = copyOnWriteList()

  private val getAdminsUserIds: MutableList<Query<*>> = copyOnWriteList()

  private val getSecondaryAdminUserIds: MutableList<Query<*>> = copyOnWriteList()

  private val getAssignPrimaryAdminMembersList: MutableList<Query<*>> = copyOnWriteList()

  /**
   * These internal accessors hand out the mutable listener lists themselves, not copies, so
   * anything added through them is seen by this class too.
   */
  internal fun getGetSingleUserTypeMeetingMember(): MutableList<Query<*>> =
      getSingleUserTypeMeetingMember

  internal fun getGetSingleUserTypeMeetingMemberRole(): MutableList<Query<*>> =
      getSingleUserTypeMeetingMemberRole

  internal fun getGetMeetingMembersExcludingStageMembers(): MutableList<Query<*>> =
      getMeetingMembersExcludingStageMembers

  internal fun getGetMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone():
      MutableList<Query<*>> = getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone

  internal fun getGetMeetingMembers(): MutableList<Query<*>> = getMeetingMembers

  internal fun getGetMeetingMembersExcludingGuestsWithMemberRoleNone(): MutableList<Query<*>> =
      getMeetingMembersExcludingGuestsWithMemberRoleNone

  internal fun getGetGridPageCount(): MutableList<Query<*>> = getGridPageCount

  internal fun getGetStageMembers(): MutableList<Query<*>> = getStageMembers

  internal fun getGetGridMembers(): MutableList<Query<*>> = getGridMembers

  internal fun getGetMeetingMemberByIdIfOutOfStage(): MutableList<Query<*>> =
      getMeetingMemberByIdIfOutOfStage

  internal fun getGetMeetingMemberById(): MutableList<Query<*>> = getMeetingMemberById

  internal fun getGetScreenShare(): MutableList<Query<*>> = getScreenShare

  /**
   * This overload takes no parameters and returns the listener list. It coexists with the query
   * method of the same name further down, which takes confId and userId.
   */
  internal fun isMemberUserViewTypeAvailable(): MutableList<Query<*>> =
      isMemberUserViewTypeAvailable

  internal fun isMemberAlreadyParticipant(): MutableList<Query<*>> = isMemberAlreadyParticipant

  internal fun getGetAudioStatusById(): MutableList<Query<*>> = getAudioStatusById

  internal fun getGetVideoStatusById(): MutableList<Query<*>> = getVideoStatusById

  internal fun getGetMemberRoleById(): MutableList<Query<*>> = getMemberRoleById

  internal fun getGetEnableAudioRestrictedParticipantsIds(): MutableList<Query<*>> =
      getEnableAudioRestrictedParticipantsIds

  internal fun getGetMeetingMembersCountExcludingMemberRoleNone(): MutableList<Query<*>> =
      getMeetingMembersCountExcludingMemberRoleNone

  internal fun getGetMeetingMembersCount(): MutableList<Query<*>> = getMeetingMembersCount

  internal fun getGetMeetingMembersCountExcludingGuestsWithMemberRoleNone(): MutableList<Query<*>> =
      getMeetingMembersCountExcludingGuestsWithMemberRoleNone

  internal fun getGetMembersAudioStatusExcludingAdmins(): MutableList<Query<*>> =
      getMembersAudioStatusExcludingAdmins

  internal fun getGetAdminsUserIds(): MutableList<Query<*>> = getAdminsUserIds

  internal fun getGetSecondaryAdminUserIds(): MutableList<Query<*>> = getSecondaryAdminUserIds

  internal fun getGetAssignPrimaryAdminMembersList(): MutableList<Query<*>> =
      getAssignPrimaryAdminMembersList

  /**
   * Cursor columns are read by position, so indices 0 to 17 must follow the SELECT column order
   * exactly. Every mapper in this class shares that order. Adding or reordering a column shifts
   * every later index, and the compiler will not catch it.
   */
  override fun <T : Any> getSingleUserTypeMeetingMember(
    confId: String,
    userId: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String,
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
      viewNumber: Int?,
      initiatorId: String,
      sourceId: String,
      presenterId: Int?,
    ) -> T,
  ): Query<T> = GetSingleUserTypeMeetingMemberQuery(confId, userId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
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
      cursor.getLong(14)?.toInt(),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)?.toInt(),
    )
  }

  /**
   * This reads only the role column and decodes it with the same roleAdapter used for full rows. A
   * null role throws rather than yielding a default.
   */
  override fun getSingleUserTypeMeetingMemberRole(confId: String, userId: String): Query<MemberRole>
      = GetSingleUserTypeMeetingMemberRoleQuery(confId, userId) { cursor ->
    database.meetingsMemberEntityAdapter.roleAdapter.decode(cursor.getString(0)!!)
  }

  /**
   * This has the same column layout as getSingleUserTypeMeetingMember plus a nullable column 18
   * (displayPictureUrl). A null there is passed through as null rather than throwing. confId,
   * limit and searchQuery are handed to the query object in that order.
   */
  override fun <T : Any> getMeetingMembersExcludingStageMembers(
    confId: String,
    limit: Long,
    searchQuery: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String,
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
      viewNumber: Int?,
      initiatorId: String,
      sourceId: String,
      presenterId: Int?,
      displayPictureUrl: String?,
    ) -> T,
  ): Query<T> = GetMeetingMembersExcludingStageMembersQuery(confId, limit, searchQuery) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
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
      cursor.getLong(14)?.toInt(),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)?.toInt(),
      cursor.getString(18),
    )
  }

  /**
   * This uses the same 19-column layout and argument order as
   * getMeetingMembersExcludingStageMembers. Only the query class differs.
   */
  override fun <T : Any> getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone(
    confId: String,
    limit: Long,
    searchQuery: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String,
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
      viewNumber: Int?,
      initiatorId: String,
      sourceId: String,
      presenterId: Int?,
      displayPictureUrl: String?,
    ) -> T,
  ): Query<T> = GetMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNoneQuery(confId, limit, searchQuery) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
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
      cursor.getLong(14)?.toInt(),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)?.toInt(),
      cursor.getString(18),
    )
  }

  /**
   * This takes no limit parameter, unlike the Excluding Stage Members variants. It has the same
   * 19-column layout, with a nullable column 18.
   */
  override fun <T : Any> getMeetingMembers(
    confId: String,
    searchQuery: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String,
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
      viewNumber: Int?,
      initiatorId: String,
      sourceId: String,
      presenterId: Int?,
      displayPictureUrl: String?,
    ) -> T,
  ): Query<T> = GetMeetingMembersQuery(confId, searchQuery) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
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
      cursor.getLong(14)?.toInt(),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)?.toInt(),
      cursor.getString(18),
    )
  }

  /**
   * This uses the same 19-column layout and parameters as getMeetingMembers.
   */
  override fun <T : Any> getMeetingMembersExcludingGuestsWithMemberRoleNone(
    confId: String,
    searchQuery: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String,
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
      viewNumber: Int?,
      initiatorId: String,
      sourceId: String,
      presenterId: Int?,
      displayPictureUrl: String?,
    ) -> T,
  ): Query<T> = GetMeetingMembersExcludingGuestsWithMemberRoleNoneQuery(confId, searchQuery) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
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
      cursor.getLong(14)?.toInt(),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)?.toInt(),
      cursor.getString(18),
    )
  }

  /**
   * This uses the 18-column layout without displayPictureUrl. limit is passed as a Long.
   */
  override fun <T : Any> getStageMembers(
    confId: String,
    limit: Long,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String,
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
      viewNumber: Int?,
      initiatorId: String,
      sourceId: String,
      presenterId: Int?,
    ) -> T,
  ): Query<T> = GetStageMembersQuery(confId, limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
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
      cursor.getLong(14)?.toInt(),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)?.toInt(),
    )
  }

  /**
   * This uses the 18-column layout. It is keyed by confId and userId, both passed as strings even
   * though column 0 is read back as a Long.
   */
  override fun <T : Any> getMeetingMemberById(
    confId: String,
    userId: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String,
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
      viewNumber: Int?,
      initiatorId: String,
      sourceId: String,
      presenterId: Int?,
    ) -> T,
  ): Query<T> = GetMeetingMemberByIdQuery(confId, userId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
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
      cursor.getLong(14)?.toInt(),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)?.toInt(),
    )
  }

  /**
   * This is keyed only by confId and uses the 18-column layout.
   */
  override fun <T : Any> getScreenShare(
    confId: String,
    mapper: (
      userId: Long,
      confId: String,
      displayName: String,
      imageUrl: String,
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
      viewNumber: Int?,
      initiatorId: String,
      sourceId: String,
      presenterId: Int?,
    ) -> T,
  ): Query<T> = GetScreenShareQuery(confId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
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
      cursor.getLong(14)?.toInt(),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)?.toInt(),
    )
  }

  /**
   * This reads a single column, and only the value 1L maps to true. A null first column throws
   * rather than returning false.
   */
  override fun isMemberUserViewTypeAvailable(confId: String, userId: String): Query<Boolean> =
      IsMemberUserViewTypeAvailableQuery(confId, userId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  override fun isMemberAlreadyParticipant(confId: String, userId: String): Query<Boolean> =
      IsMemberAlreadyParticipantQuery(confId, userId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  override fun getAudioStatusById(confId: String, userId: String): Query<Boolean> =
      GetAudioStatusByIdQuery(confId, userId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  override fun getVideoStatusById(confId: String, userId: String): Query<Boolean> =
      GetVideoStatusByIdQuery(confId, userId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Each row yields the string in column 0, and a null value throws. The result is a Query of
   * strings, one per row.
   */
  override fun getEnableAudioRestrictedParticipantsIds(confId: String): Query<String> =
      GetEnableAudioRestrictedParticipantsIdsQuery(confId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * The count arrives as a Long in column 0. A null value there throws NullPointerException.
   */
  override fun getMeetingMembersCountExcludingMemberRoleNone(confId: String): Query<Long> =
      GetMeetingMembersCountExcludingMemberRoleNoneQuery(confId) { cursor ->
    cursor.getLong(0)!!
  }

  override fun getMeetingMembersCount(confId: String): Query<Long> =
      GetMeetingMembersCountQuery(confId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * This returns a Long count in column 0, read the same way as getMeetingMembersCount.
   */
  override fun getMeetingMembersCountExcludingGuestsWithMemberRoleNone(confId: String): Query<Long>
      = GetMeetingMembersCountExcludingGuestsWithMemberRoleNoneQuery(confId) { cursor ->
    cursor.getLong(0)!!
  }

  override fun getMembersAudioStatusExcludingAdmins(confId: String): Query<Boolean> =
      GetMembersAudioStatusExcludingAdminsQuery(confId) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  override fun getAdminsUserIds(confId: String): Query<String> =
      GetAdminsUserIdsQuery(confId) { cursor ->
    cursor.getString(0)!!
  }

  override fun getSecondaryAdminUserIds(confId: String): Query<String> =
      GetSecondaryAdminUserIdsQuery(confId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * The mapper's parameters are positional with no names. They follow the same 18-column order as
   * getMeetingMemberById, so the caller must keep the argument order in line with cursor indices 0
   * to 17.
   */
  override fun <T : Any> getAssignPrimaryAdminMembersList(confId: String,
      mapper: (Long, String, String, String, ViewType, MemberType, MemberRole, Boolean, Boolean,
      Boolean, Boolean, Boolean, Long, Int, Int?, String, String, Int?) -> T): Query<T> =
      GetAssignPrimaryAdminMembersListQuery(confId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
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
      cursor.getLong(14)?.toInt(),
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)?.toInt(),
    )
  }
}
