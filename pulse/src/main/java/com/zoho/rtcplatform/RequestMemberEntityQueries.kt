/*
 * Declares reads and writes for request rows of a conference, each carrying a RequestType and
 * addedTime. The list read passes six values per row to the caller's mapper, including a nullable
 * name that the insert does not take. Deletes and rejections come in both single-id and Collection
 * forms.
 */
package com.zoho.rtcplatform

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

/**
 * The statements of RequestMemberEntity, as the implementation declares them.
 */
public interface RequestMemberEntityQueries : Transacter {
  public fun <T : Any> getRequestMembersList(confId: String, mapper: (pkId: Long, confId: String, userId: String, requestType: RequestType, addedTime: Long, name: String?) -> T): Query<T>

  public fun getRequestMembersCount(confId: String): Query<Long>

  public fun insertOrReplaceRequestMember(pkId: Long?, confId: String, userId: String, requestType: RequestType, addedTime: Long)

  public fun deleteAllWaitingRequests(confId: String)

  public fun deleteWaitingRequest(confId: String, userId: String)

  public fun deleteWaitingRequests(confId: String, userIds: Collection<String>)

  public fun changeWaitingRequestAsRejected(confId: String, userId: String)

  public fun changeWaitingRequestsAsRejected(confId: String, userIds: Collection<String>)

  /**
   * Takes no confId, so it cannot be limited to one conference.
   */
  public fun clearRequestMembers()
}
