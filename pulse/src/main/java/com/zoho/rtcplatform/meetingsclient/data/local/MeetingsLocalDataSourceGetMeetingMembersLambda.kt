/*
 * Turns one member row of nineteen column values into an RTCPMeetingsMember. It keeps the user id,
 * name, view type, member type, role, the first four flags and the first text column, and derives
 * the spotlight state from the extra last column.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

// Maps a member row to an RTCPMeetingsMember; the last column only matters for being present or not.
internal object MeetingsLocalDataSourceGetMeetingMembersLambda : (Long, String, String, String?, ViewType, MemberType, MemberRole, Boolean, Boolean, Boolean, Boolean, Boolean, Long, Int, Int, String?, String?, Int?, String?) -> RTCPMeetingsMember {
  /**
   * Only the presence of joinedValue matters: any non-null string sets isInSpotlight to true and
   * null sets it to false. The other fields are passed by position, so the flag order must be
   * kept.
   */
  override fun invoke(
    rowId: Long,
    confId: String,
    userId: String,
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
    joinedValue: String?,
  ): RTCPMeetingsMember = RTCPMeetingsMember(
    userId,
    name,
    viewType,
    memberType,
    role,
    flag1,
    flag2,
    flag3,
    flag4,
    text1,
    isInSpotlight = joinedValue != null,
  )
}
