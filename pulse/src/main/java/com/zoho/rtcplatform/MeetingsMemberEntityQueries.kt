/*
 * Declares the read and write statements for meeting member rows, each taking a conference id and
 * most also a user id. Reads return SQLDelight Query objects that run only when a caller executes
 * or observes them, passing each row's values in order to the caller's mapper. Writes and deletes
 * return nothing and run when called. Because the interface extends Transacter, callers can group
 * several writes in one transaction so that related changes, such as a role and a mic status
 * update, apply together.
 */
package com.zoho.rtcplatform

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * The statements of MeetingsMemberEntity, as the implementation declares them.
 */
public interface MeetingsMemberEntityQueries : Transacter {
  /**
   * The mapper receives 18 values by position in the order listed. The list reads such as
   * getMeetingMembers add a nineteenth, displayPictureUrl, so a mapper written for one shape does
   * not fit the other.
   */
  public fun <T : Any> getSingleUserTypeMeetingMember(confId: String, userId: String, mapper: (userId: Long, confId: String, displayName: String, imageUrl: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, isMemberAttendMeeting: Boolean, isAudioAvailable: Boolean, isVideoAvailable: Boolean, isAudioEnabled: Boolean, isVideoEnabled: Boolean, audioSource: Long, userNumber: Int, viewNumber: Int, initiatorId: String?, sourceId: String?, presenterId: Int?) -> T): Query<T>

  /**
   * Yields only the role, so callers that need just the role avoid building a full member. If no
   * row matches, executeAsOneOrNull gives null while executeAsOne fails.
   */
  public fun getSingleUserTypeMeetingMemberRole(confId: String, userId: String): Query<MemberRole>

  /**
   * limit caps how many rows come back, passed as a Long. searchQuery is handed to the statement
   * unchanged by this signature.
   */
  public fun <T : Any> getMeetingMembersExcludingStageMembers(confId: String, limit: Long, searchQuery: String, mapper: (userId: Long, confId: String, displayName: String, imageUrl: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, isMemberAttendMeeting: Boolean, isAudioAvailable: Boolean, isVideoAvailable: Boolean, isAudioEnabled: Boolean, isVideoEnabled: Boolean, audioSource: Long, userNumber: Int, viewNumber: Int, initiatorId: String?, sourceId: String?, presenterId: Int?, displayPictureUrl: String?) -> T): Query<T>

  /**
   * Takes the same arguments and mapper shape as the statement above, so callers can switch
   * between the two without changing arguments.
   */
  public fun <T : Any> getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone(confId: String, limit: Long, searchQuery: String, mapper: (userId: Long, confId: String, displayName: String, imageUrl: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, isMemberAttendMeeting: Boolean, isAudioAvailable: Boolean, isVideoAvailable: Boolean, isAudioEnabled: Boolean, isVideoEnabled: Boolean, audioSource: Long, userNumber: Int, viewNumber: Int, initiatorId: String?, sourceId: String?, presenterId: Int?, displayPictureUrl: String?) -> T): Query<T>

  /**
   * Takes no limit, so the caller cannot cap the row count through this signature.
   */
  public fun <T : Any> getMeetingMembers(confId: String, searchQuery: String, mapper: (userId: Long, confId: String, displayName: String, imageUrl: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, isMemberAttendMeeting: Boolean, isAudioAvailable: Boolean, isVideoAvailable: Boolean, isAudioEnabled: Boolean, isVideoEnabled: Boolean, audioSource: Long, userNumber: Int, viewNumber: Int, initiatorId: String?, sourceId: String?, presenterId: Int?, displayPictureUrl: String?) -> T): Query<T>

  /**
   * Shares the 19-value mapper and the limit-free signature of getMeetingMembers.
   */
  public fun <T : Any> getMeetingMembersExcludingGuestsWithMemberRoleNone(confId: String, searchQuery: String, mapper: (userId: Long, confId: String, displayName: String, imageUrl: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, isMemberAttendMeeting: Boolean, isAudioAvailable: Boolean, isVideoAvailable: Boolean, isAudioEnabled: Boolean, isVideoEnabled: Boolean, audioSource: Long, userNumber: Int, viewNumber: Int, initiatorId: String?, sourceId: String?, presenterId: Int?, displayPictureUrl: String?) -> T): Query<T>

  /**
   * Takes a limit but no searchQuery. Its mapper has the 18-value shape, without
   * displayPictureUrl.
   */
  public fun <T : Any> getStageMembers(confId: String, limit: Long, mapper: (userId: Long, confId: String, displayName: String, imageUrl: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, isMemberAttendMeeting: Boolean, isAudioAvailable: Boolean, isVideoAvailable: Boolean, isAudioEnabled: Boolean, isVideoEnabled: Boolean, audioSource: Long, userNumber: Int, viewNumber: Int, initiatorId: String?, sourceId: String?, presenterId: Int?) -> T): Query<T>

  /**
   * Both ids are Strings, conference first and then user, so swapping them still compiles but
   * selects other rows.
   */
  public fun <T : Any> getMeetingMemberById(confId: String, userId: String, mapper: (userId: Long, confId: String, displayName: String, imageUrl: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, isMemberAttendMeeting: Boolean, isAudioAvailable: Boolean, isVideoAvailable: Boolean, isAudioEnabled: Boolean, isVideoEnabled: Boolean, audioSource: Long, userNumber: Int, viewNumber: Int, initiatorId: String?, sourceId: String?, presenterId: Int?) -> T): Query<T>

  /**
   * Keyed by conference alone, so callers choose executeAsList or executeAsOneOrNull depending on
   * how many rows they expect.
   */
  public fun <T : Any> getScreenShare(confId: String, mapper: (userId: Long, confId: String, displayName: String, imageUrl: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, isMemberAttendMeeting: Boolean, isAudioAvailable: Boolean, isVideoAvailable: Boolean, isAudioEnabled: Boolean, isVideoEnabled: Boolean, audioSource: Long, userNumber: Int, viewNumber: Int, initiatorId: String?, sourceId: String?, presenterId: Int?) -> T): Query<T>

  /**
   * These Boolean reads return a Query rather than a value, so nothing runs until the caller
   * executes it. When no row matches, executeAsOneOrNull gives null, not false.
   */
  public fun isMemberUserViewTypeAvailable(confId: String, userId: String): Query<Boolean>

  public fun isMemberAlreadyParticipant(confId: String, userId: String): Query<Boolean>

  public fun getAudioStatusById(confId: String, userId: String): Query<Boolean>

  public fun getVideoStatusById(confId: String, userId: String): Query<Boolean>

  /**
   * Returns one user id String per row for the conference. Callers collect them with
   * executeAsList.
   */
  public fun getEnableAudioRestrictedParticipantsIds(confId: String): Query<String>

  /**
   * Each count arrives as a single Long, so executeAsOne suits all three variants.
   */
  public fun getMeetingMembersCountExcludingMemberRoleNone(confId: String): Query<Long>

  public fun getMeetingMembersCount(confId: String): Query<Long>

  public fun getMeetingMembersCountExcludingGuestsWithMemberRoleNone(confId: String): Query<Long>

  /**
   * Yields one Boolean per row, so callers reduce the list themselves, for example to check
   * whether any value is true.
   */
  public fun getMembersAudioStatusExcludingAdmins(confId: String): Query<Boolean>

  /**
   * Ids come back as Strings and can be passed straight into the Collection<String> arguments of
   * the change statements below.
   */
  public fun getAdminsUserIds(confId: String): Query<String>

  public fun getSecondaryAdminUserIds(confId: String): Query<String>

  /**
   * Its mapper lists only types, not names. By position it matches the 18 values of
   * getSingleUserTypeMeetingMember, so a mapper written for that statement fits here.
   */
  public fun <T : Any> getAssignPrimaryAdminMembersList(confId: String, mapper: (Long, String, String, String?, ViewType, MemberType, MemberRole, Boolean, Boolean, Boolean, Boolean, Boolean, Long, Int, Int, String?, String?, Int?) -> T): Query<T>

  /**
   * Parameter names here differ from the read mappers' names, for example name versus displayName
   * and audioEnabled versus isAudioEnabled, so don't pair a column across the two sides by name
   * alone. pkId, name, both stream ids and gridPageNumber may be null.
   */
  public fun insertOrReplaceMeetingMember(pkId: Long?, confId: String, userId: String, name: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, audioEnabled: Boolean, enableAudioRestricted: Boolean, videoEnabled: Boolean, speaking: Boolean, ringing: Boolean, addedTime: Long, audioWeight: Int, stagePosition: Int, stageStreamId: String?, gridStreamId: String?, gridPageNumber: Int? )

  /**
   * Takes exactly the same arguments as insertOrReplaceMeetingMember, so a call can switch between
   * the two by name alone.
   */
  public fun insertOrIgnoreMeetingMember(pkId: Long?, confId: String, userId: String, name: String?, viewType: ViewType, memberType: MemberType, role: MemberRole, audioEnabled: Boolean, enableAudioRestricted: Boolean, videoEnabled: Boolean, speaking: Boolean, ringing: Boolean, addedTime: Long, audioWeight: Int, stagePosition: Int, stageStreamId: String?, gridStreamId: String?, gridPageNumber: Int? )

  /**
   * Takes viewType besides the two ids, so callers must know the row's view type to target it.
   */
  public fun deleteMeetingMember(confId: String, userId: String, viewType: ViewType)

  public fun changeInviteeAsParticipant(confId: String, userId: String)

  /**
   * Collection forms of the single-user changes. Wrapping them in transaction keeps a batch
   * together with other writes.
   */
  public fun changeInviteesAsParticipants(confId: String, userIds: Collection<String>)

  public fun changeSecondaryAdminsAsParticipants(confId: String, userIds: Collection<String>)

  public fun changeParticipantsAsSecondaryAdmins(confId: String, userIds: Collection<String>)

  public fun changeInviteeAsSecondaryAdmin(confId: String, userId: String)

  /**
   * In the update statements the new values come first and confId and userId come last. Both ids
   * are Strings, so swapping them still compiles but targets another row.
   */
  public fun updateMemberType(memberType: MemberType, confId: String, userId: String )

  public fun updateNameAndMemberType(memberType: MemberType, name: String?, confId: String, userId: String )

  public fun updateMemberTypeAndMemberRole(memberType: MemberType, role: MemberRole, confId: String, userId: String)

  /**
   * Unlike updateNameAndMemberType, name here is non-null.
   */
  public fun updateNameMemberTypeAndMemberRole(memberType: MemberType, name: String, role: MemberRole, confId: String, userId: String)

  public fun updateMemberTypeMicCamStatusAndRole(memberType: MemberType, audioEnabled: Boolean, videoEnabled: Boolean, role: MemberRole, confId: String, userId: String)

  /**
   * Here name comes before memberType, the reverse of updateNameMemberTypeAndMemberRole, so check
   * the argument order when switching between them.
   */
  public fun updateNameMemberTypeMicCamStatusAndRole(name: String?, memberType: MemberType, audioEnabled: Boolean, videoEnabled: Boolean, role: MemberRole, confId: String, userId: String)

  /**
   * excludedUserIds is a Collection, so every id to leave out goes in the same call.
   */
  public fun resetStagePosition(confId: String, excludedUserIds: Collection<String>)

  public fun updateStageStreamIdsPosition(stagePosition: Int, stageStreamId: String?, confId: String, userId: String)

  public fun updateScreenShareStreamId(streamId: String?, confId: String, userId: String)

  public fun updateGridPageDetails(gridPageNumber: Int?, gridStreamId: String?, confId: String, userId: String)

  public fun resetSpeaking(confId: String, userId: String)

  /**
   * No weight value is passed, so the value written is decided inside the statement.
   */
  public fun updateAudioWeightAndSpeaking(confId: String, userIds: Collection<String>)

  public fun updateMicStatus(audioEnabled: Boolean, confId: String, userId: String)

  /**
   * Unlike updateMicStatus there is no audioEnabled argument, so the value set is fixed by the
   * statement. excludedUserIds names the users left out.
   */
  public fun disableMicStatusForAll(confId: String, excludedUserIds: Collection<String>)

  public fun updateCameraStatus(videoEnabled: Boolean, confId: String, userId: String)

  public fun updateEnableAudioRestrictedStatus(enableAudioRestricted: Boolean, confId: String, userId: String)

  /**
   * Unlike disableMicStatusForAll, the new value is a parameter, alongside the ids to exclude.
   */
  public fun updateEnableAudioRestrictedStatusForAll(enableAudioRestricted: Boolean, confId: String, excludedUserIds: Collection<String>)

  public fun updateMemberRole(role: MemberRole, confId: String, userId: String)

  /**
   * It is the only statement here that takes no confId, so it cannot be narrowed to one
   * conference.
   */
  public fun clearMeetingMembers()
}
