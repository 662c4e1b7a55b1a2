package com.zoho.rtcplatform

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * Extends Transacter, so several of these calls can run inside one transaction.
 */
public interface MeetingsMemberEntityQueries : Transacter {
  /**
   * The mapper receives the columns in a fixed order. id, viewtype, member_type, member_role and
   * stage_position may be null, and the rest never are.
   */
  public fun <T : Any> getScreenShare(meeting_id: String, mapper: (
      id: Long?,
      meeting_id: String,
      user_id: String,
      display_name: String,
      viewtype: ViewType?,
      member_type: MemberType?,
      member_role: MemberRole?,
      is_MIC_ON: Boolean,
      is_CAM_ON: Boolean,
      isSPEAKING: Boolean,
      isENABLE_AUDIO_RESTRICTED: Boolean,
      isSCREEN_SHARING: Boolean,
      audio_weight: Long,
      grid_page: Int,
      grid_Position: Int,
      video_stream_id: String,
      screen_share_stream_id: String,
      stage_position: Int?
  ) -> T): Query<T>

  /**
   * Looks a member up by meetingId and zuid. Its mapper has the same eighteen arguments as the one
   * for getScreenShare.
   */
  public fun <T : Any> getMeetingMemberById(
    meetingId: String,
    zuid: String,
    mapper: (
      id: Long?,
      meeting_id: String,
      user_id: String,
      display_name: String,
      viewtype: ViewType?,
      member_type: MemberType?,
      member_role: MemberRole?,
      is_MIC_ON: Boolean,
      is_CAM_ON: Boolean,
      isSPEAKING: Boolean,
      isENABLE_AUDIO_RESTRICTED: Boolean,
      isSCREEN_SHARING: Boolean,
      audio_weight: Long,
      grid_page: Int,
      grid_Position: Int,
      video_stream_id: String,
      screen_share_stream_id: String,
      stage_position: Int?
    ) -> T
  ): Query<T>

  /**
   * Returns a Query, so nothing is read until the caller executes it.
   */
  public fun getAudioStatusById(meeting_id: String, user_id: String): Query<Boolean>

  public fun getVideoStatusById(meeting_id: String, user_id: String): Query<Boolean>

  public fun <T : Any> getSingleUserTypeMeetingMember(
    meetingId: String,
    userId: String,
    mapper: (
      id: Long?,
      meeting_id: String,
      user_id: String,
      display_name: String,
      viewtype: ViewType?,
      member_type: MemberType?,
      member_role: MemberRole?,
      is_MIC_ON: Boolean,
      is_CAM_ON: Boolean,
      isSPEAKING: Boolean,
      isENABLE_AUDIO_RESTRICTED: Boolean,
      isSCREEN_SHARING: Boolean,
      audio_weight: Long,
      grid_page: Int,
      grid_Position: Int,
      video_stream_id: String,
      screen_share_stream_id: String,
      stage_position: Int?
    ) -> T
  ): Query<T>

  public fun getSingleUserTypeMeetingMemberRole(meetingId: String, userId: String):
      Query<MemberRole>

  /**
   * The list queries pass flag_emoji as a nineteenth mapper argument. A mapper written for the
   * single-member lookups cannot be reused here.
   */
  public fun <T : Any> getMeetingMembers(
    meetingId: String,
    searchQuery: String,
    mapper: (
      id: Long?,
      meeting_id: String,
      user_id: String,
      display_name: String,
      viewtype: ViewType?,
      member_type: MemberType?,
      member_role: MemberRole?,
      is_MIC_ON: Boolean,
      is_CAM_ON: Boolean,
      isSPEAKING: Boolean,
      isENABLE_AUDIO_RESTRICTED: Boolean,
      isSCREEN_SHARING: Boolean,
      audio_weight: Long,
      grid_page: Int,
      grid_Position: Int,
      video_stream_id: String,
      screen_share_stream_id: String,
      stage_position: Int?,
      flag_emoji: String
    ) -> T
  ): Query<T>

  /**
   * stageLimit is a Long and comes before searchQuery. The mapper has the same shape as the one
   * for getMeetingMembers.
   */
  public fun <T : Any> getMeetingMembersExcludingStageMembers(
    meetingId: String,
    stageLimit: Long,
    searchQuery: String,
    mapper: (
      id: Long?,
      meeting_id: String,
      user_id: String,
      display_name: String,
      viewtype: ViewType?,
      member_type: MemberType?,
      member_role: MemberRole?,
      is_MIC_ON: Boolean,
      is_CAM_ON: Boolean,
      isSPEAKING: Boolean,
      isENABLE_AUDIO_RESTRICTED: Boolean,
      isSCREEN_SHARING: Boolean,
      audio_weight: Long,
      grid_page: Int,
      grid_Position: Int,
      video_stream_id: String,
      screen_share_stream_id: String,
      stage_position: Int?,
      flag_emoji: String
    ) -> T
  ): Query<T>

  public fun <T : Any> getMeetingMembersExcludingGuestsWithMemberRoleNone(
    meetingId: String,
    searchQuery: String,
    mapper: (
      id: Long?,
      meeting_id: String,
      user_id: String,
      display_name: String,
      viewtype: ViewType?,
      member_type: MemberType?,
      member_role: MemberRole?,
      is_MIC_ON: Boolean,
      is_CAM_ON: Boolean,
      isSPEAKING: Boolean,
      isENABLE_AUDIO_RESTRICTED: Boolean,
      isSCREEN_SHARING: Boolean,
      audio_weight: Long,
      grid_page: Int,
      grid_Position: Int,
      video_stream_id: String,
      screen_share_stream_id: String,
      stage_position: Int?,
      flag_emoji: String
    ) -> T
  ): Query<T>

  public fun <T : Any> getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone(
    meetingId: String,
    stageLimit: Long,
    searchQuery: String,
    mapper: (
      id: Long?,
      meeting_id: String,
      user_id: String,
      display_name: String,
      viewtype: ViewType?,
      member_type: MemberType?,
      member_role: MemberRole?,
      is_MIC_ON: Boolean,
      is_CAM_ON: Boolean,
      isSPEAKING: Boolean,
      isENABLE_AUDIO_RESTRICTED: Boolean,
      isSCREEN_SHARING: Boolean,
      audio_weight: Long,
      grid_page: Int,
      grid_Position: Int,
      video_stream_id: String,
      screen_share_stream_id: String,
      stage_position: Int?,
      flag_emoji: String
    ) -> T
  ): Query<T>

  /**
   * The count is returned as a Long.
   */
  public fun getMeetingMembersCountExcludingGuestsWithMemberRoleNone(meetingId: String):
      Query<Long>

  /**
   * Both insert calls take the same eighteen arguments, in the same order as the mapper.
   */
  public fun insertOrReplaceMeetingMember(
    id: Long?,
    meeting_id: String,
    user_id: String,
    display_name: String,
    viewtype: ViewType?,
    member_type: MemberType?,
    member_role: MemberRole?,
    is_MIC_ON: Boolean,
    is_CAM_ON: Boolean,
    isSPEAKING: Boolean,
    isENABLE_AUDIO_RESTRICTED: Boolean,
    isSCREEN_SHARING: Boolean,
    audio_weight: Long,
    grid_page: Int,
    grid_Position: Int,
    video_stream_id: String,
    screen_share_stream_id: String,
    stage_position: Int?
  )

  public fun insertOrIgnoreMeetingMember(
    id: Long?,
    meeting_id: String,
    user_id: String,
    display_name: String,
    viewtype: ViewType?,
    member_type: MemberType?,
    member_role: MemberRole?,
    is_MIC_ON: Boolean,
    is_CAM_ON: Boolean,
    isSPEAKING: Boolean,
    isENABLE_AUDIO_RESTRICTED: Boolean,
    isSCREEN_SHARING: Boolean,
    audio_weight: Long,
    grid_page: Int,
    grid_Position: Int,
    video_stream_id: String,
    screen_share_stream_id: String,
    stage_position: Int?
  )

  /**
   * The new value comes first, followed by the meeting_id and user_id that select the row.
   */
  public fun updateMicStatus(
    is_MIC_ON: Boolean,
    meeting_id: String,
    user_id: String,
  )

  public fun updateCameraStatus(
    is_CAM_ON: Boolean,
    meeting_id: String,
    user_id: String,
  )

  /**
   * Both values are nullable, so passing null writes null into that column.
   */
  public fun updateMemberTypeAndMemberRole(
    member_type: MemberType?,
    member_role: MemberRole?,
    meeting_id: String,
    user_id: String,
  )

  public fun updateMemberType(
    member_type: MemberType?,
    meeting_id: String,
    user_id: String,
  )

  public fun updateMemberRole(
    member_role: MemberRole?,
    meeting_id: String,
    user_id: String,
  )

  public fun <T : Any> getAssignPrimaryAdminMembersList(meeting_id: String, mapper: (
      id: Long?,
      meeting_id: String,
      user_id: String,
      display_name: String,
      viewtype: ViewType?,
      member_type: MemberType?,
      member_role: MemberRole?,
      is_MIC_ON: Boolean,
      is_CAM_ON: Boolean,
      isSPEAKING: Boolean,
      isENABLE_AUDIO_RESTRICTED: Boolean,
      isSCREEN_SHARING: Boolean,
      audio_weight: Long,
      grid_page: Int,
      grid_Position: Int,
      video_stream_id: String,
      screen_share_stream_id: String,
      stage_position: Int?
  ) -> T): Query<T>

  /**
   * The argument order differs from the other updates: meeting_id is first and user_id is last.
   * Adjacent String arguments swap silently, so named arguments are safer.
   */
  public fun updateNameMemberTypeMicCamStatusAndRole(
    meeting_id: String,
    member_type: MemberType?,
    is_MIC_ON: Boolean,
    is_CAM_ON: Boolean,
    member_role: MemberRole?,
    display_name: String,
    user_id: String,
  )

  /**
   * display_name comes after user_id here. All three trailing arguments are Strings, so a
   * positional mix-up still compiles.
   */
  public fun updateNameAndMemberType(
    member_type: MemberType?,
    meeting_id: String,
    user_id: String,
    display_name: String,
  )

  public fun updateMemberTypeMicCamStatusAndRole(
    member_type: MemberType?,
    is_MIC_ON: Boolean,
    is_CAM_ON: Boolean,
    member_role: MemberRole?,
    meeting_id: String,
    user_id: String,
  )

  public fun updateNameMemberTypeAndMemberRole(
    member_type: MemberType?,
    display_name: String,
    member_role: MemberRole?,
    meeting_id: String,
    user_id: String,
  )

  /**
   * viewtype is passed together with meeting_id and user_id, and it may be null.
   */
  public fun deleteMeetingMember(
    meeting_id: String,
    user_id: String,
    viewtype: ViewType?,
  )

  public fun getAdminsUserIds(meeting_id: String): Query<String>

  /**
   * Takes a Collection, so a single call updates many members of one meeting.
   */
  public fun changeSecondaryAdminsAsParticipants(meeting_id: String, user_ids: Collection<String>)

  public fun changeParticipantsAsSecondaryAdmins(meeting_id: String, user_ids: Collection<String>)

  public fun getSecondaryAdminUserIds(meeting_id: String): Query<String>

  public fun resetSpeaking(meeting_id: String, user_id: String)

  /**
   * Applies to every user_id in the collection within one meeting.
   */
  public fun updateAudioWeightAndSpeaking(meeting_id: String, user_ids: Collection<String>)

  public fun <T : Any> getStageMembers(
    meetingId: String,
    stage_limit: Long,
    mapper: (
      id: Long?,
      meeting_id: String,
      user_id: String,
      display_name: String,
      viewtype: ViewType?,
      member_type: MemberType?,
      member_role: MemberRole?,
      is_MIC_ON: Boolean,
      is_CAM_ON: Boolean,
      isSPEAKING: Boolean,
      isENABLE_AUDIO_RESTRICTED: Boolean,
      isSCREEN_SHARING: Boolean,
      audio_weight: Long,
      grid_page: Int,
      grid_Position: Int,
      video_stream_id: String,
      screen_share_stream_id: String,
      stage_position: Int?
    ) -> T
  ): Query<T>

  /**
   * grid_page is nullable here, although the mappers always report grid_page as a non-null Int.
   */
  public fun updateGridPageDetails(
    grid_page: Int?,
    meeting_id: String,
    user_id: String,
    screen_share_stream_id: String,
  )

  /**
   * Counts are returned as Long.
   */
  public fun getMeetingMembersCount(meetingId: String): Query<Long>

  public fun getMeetingMembersCountExcludingMemberRoleNone(meetingId: String): Query<Long>

  public fun changeInviteeAsParticipant(meeting_id: String, user_id: String)

  public fun changeInviteeAsSecondaryAdmin(meeting_id: String, user_id: String)

  public fun isMemberUserViewTypeAvailable(meeting_id: String, user_id: String): Query<Boolean>

  public fun isMemberAlreadyParticipant(meeting_id: String, user_id: String): Query<Boolean>

  public fun changeInviteesAsParticipants(meeting_id: String, user_ids: Collection<String>)

  /**
   * stage_position must be non-null here, although rows can report it as null.
   */
  public fun updateStageStreamIdsPosition(
    stage_position: Int,
    meeting_id: String,
    user_id: String,
    video_stream_id: String,
  )

  /**
   * Takes a whole batch of user_ids at once.
   */
  public fun resetStagePosition(meeting_id: String, user_ids: Collection<String>)

  public fun getMembersAudioStatusExcludingAdmins(meeting_id: String): Query<Boolean>

  public fun getEnableAudioRestrictedParticipantsIds(meeting_id: String): Query<String>

  /**
   * Applies only to the given user_ids, not to the whole meeting.
   */
  public fun disableMicStatusForAll(meeting_id: String, user_ids: Collection<String>)

  public fun updateEnableAudioRestrictedStatus(
    isENABLE_AUDIO_RESTRICTED: Boolean,
    meeting_id: String,
    user_id: String,
  )

  public fun updateScreenShareStreamId(
    meeting_id: String,
    user_id: String,
    screen_share_stream_id: String,
  )

  public fun updateEnableAudioRestrictedStatusForAll(isENABLE_AUDIO_RESTRICTED: Boolean,
      meeting_id: String, user_ids: Collection<String>)

  /**
   * Takes no meeting_id, so it cannot be limited to one meeting.
   */
  public fun clearMeetingMembers()
}
