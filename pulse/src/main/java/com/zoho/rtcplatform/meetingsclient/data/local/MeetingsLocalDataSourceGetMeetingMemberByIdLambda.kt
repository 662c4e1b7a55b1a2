/*
 * Builds an RTCPMeetingsMember from an eighteen-column member row, carrying over the id, name,
 * view type, member type, role, first four flags and first text column and dropping the rest. As
 * an object with no state, the same instance can be reused for every row.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

// Maps a member row to an RTCPMeetingsMember; columns not needed by the entity are ignored.
internal object MeetingsLocalDataSourceGetMeetingMemberByIdLambda : (Long, String, String, String?, ViewType, MemberType, MemberRole, Boolean, Boolean, Boolean, Boolean, Boolean, Long, Int, Int, String?, String?, Int?) -> RTCPMeetingsMember {
  /**
   * The arguments go to the constructor by position, so flag1 to flag4 must keep their order; a
   * swap still compiles but silently misassigns fields.
   */
  override fun invoke(
    rowId: Long,
    confId: String,
    id: String,
    name: String?,
    viewType: ViewType,
    memberType: MemberType,
    role: MemberRole,
    flag1: Boolean,
    flag2: Boolean,
    flag3: Boolean,
    flag4: Boolean,
    flag5: Boolean,
    longValue: Long,
    intValue1: Int,
    intValue2: Int,
    text1: String?,
    text2: String?,
    optionalInt: Int?,
  ): RTCPMeetingsMember = RTCPMeetingsMember(
    id,
    name,
    viewType,
    memberType,
    role,
    flag1,
    flag2,
    flag3,
    flag4,
    text1,
  )
}
