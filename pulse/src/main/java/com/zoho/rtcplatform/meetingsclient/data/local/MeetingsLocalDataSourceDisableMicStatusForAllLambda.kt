/*
 * Transaction body that turns off mic status for a conference's members, except those listed in
 * excludedUserIds.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class MeetingsLocalDataSourceDisableMicStatusForAllLambda(private val dataSource: MeetingsLocalDataSource, private val conferenceId: String, private val excludedUserIds: List<String>) : (TransactionWithoutReturn) -> Unit {
  /**
   * The transaction argument is unused; the query runs within whichever transaction invokes this
   * body.
   */
  override fun invoke(transaction: TransactionWithoutReturn) {
    dataSource.dbQuery.disableMicStatusForAll(conferenceId, excludedUserIds)
  }
}
