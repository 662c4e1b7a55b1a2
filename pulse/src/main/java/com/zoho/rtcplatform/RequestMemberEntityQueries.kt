package com.zoho.rtcplatform

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

public interface RequestMemberEntityQueries : Transacter {
  /**
   * The mapper receives display_name, which insertOrReplaceRequestMember does not take as an
   * argument.
   */
  public fun <T : Any> getRequestMembersList(meetingId: String, mapper: (
      id: Long?,
      meeting_id: String,
      zuid: String,
      request_type: RequestType?,
      requested_at: Long,
      display_name: String,
  ) -> T): Query<T>

  /**
   * requested_at is a Long, and request_type may be null.
   */
  public fun insertOrReplaceRequestMember(
    id: Long?,
    meeting_id: String,
    zuid: String,
    request_type: RequestType?,
    requested_at: Long,
  )

  public fun deleteAllWaitingRequests(meeting_id: String)

  public fun deleteWaitingRequest(meeting_id: String, zuid: String)

  /**
   * Removes every listed zuid within one meeting.
   */
  public fun deleteWaitingRequests(meeting_id: String, zuids: Collection<String>)

  public fun changeWaitingRequestAsRejected(meeting_id: String, zuid: String)

  public fun changeWaitingRequestsAsRejected(meeting_id: String, zuids: Collection<String>)

  /**
   * Takes no meeting_id, so it cannot be limited to one meeting.
   */
  public fun clearRequestMembers()

  /**
   * The count is returned as a Long.
   */
  public fun getRequestMembersCount(meeting_id: String): Query<Long>
}
