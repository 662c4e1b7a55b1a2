/*
 * Declares statements for spotlight rows of a conference: a presence check, an insert, deletes and
 * a list read. The insert records only pkId, confId, userId and addedTime, while the list mapper
 * receives nineteen values.
 */
package com.zoho.rtcplatform

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

/**
 * The statements of SpotLightMemberEntity, as the implementation declares them.
 */
public interface SpotLightMemberEntityQueries : Transacter {
  public fun isSpotLightMembersAvailable(confId: String): Query<Boolean>

  public fun insertOrReplaceSpotlightMember(pkId: Long?, confId: String, userId: String, addedTime: Long)

  public fun deleteSpotLightMember(confId: String, userId: String)

  public fun deleteAllSpotLightMembers(confId: String)

  /**
   * Unlike deleteAllSpotLightMembers, it takes no confId.
   */
  public fun clearSpotLightMembers()

  /**
   * Every mapper argument except userId is nullable, so the mapper must handle null for each one.
   */
  public fun <T : Any> getSpotLightMembersList(confId: String, mapper: (pkId: Long?, _id: String?, userName: String?, displayPicID: String?, viewType: ViewType?, memberType: MemberType?, role: MemberRole?, audioUnmuted: Boolean?, videoMuted: Boolean?, cameraPaused: Boolean?, screenShareMuted: Boolean?, whiteboardMuted: Boolean?, raisedHandTime: Long?, totalSpeakingTime: Int?, lastDominantTime: Int?, socketId: String?, clientId: String?, remoteHandleId: Int?, userId: String) -> T): Query<T>
}
