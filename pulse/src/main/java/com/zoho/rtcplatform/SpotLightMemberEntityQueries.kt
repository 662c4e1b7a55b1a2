package com.zoho.rtcplatform

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

public interface SpotLightMemberEntityQueries : Transacter {
  /**
   * The mapper has the full member shape plus flag_emoji, nineteen arguments in all, while the
   * insert takes only four values.
   */
  public fun <T : Any> getSpotLightMembersList(meetingId: String, mapper: (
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
      flag_emoji: String,
  ) -> T): Query<T>

  /**
   * is_MIC_ON is a Long here, but the list mapper and the member queries use a Boolean.
   */
  public fun insertOrReplaceSpotlightMember(
    id: Long?,
    meeting_id: String,
    user_id: String,
    is_MIC_ON: Long,
  )

  public fun deleteSpotLightMember(meeting_id: String, user_id: String)

  public fun deleteAllSpotLightMembers(meeting_id: String)

  /**
   * Takes no meeting_id, so it cannot be limited to one meeting.
   */
  public fun clearSpotLightMembers()

  /**
   * Returns a Query of Boolean, so callers execute it to learn whether any spotlight member
   * exists.
   */
  public fun isSpotLightMembersAvailable(meeting_id: String): Query<Boolean>
}
