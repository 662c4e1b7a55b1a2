/*
 * Adapts a Flow of nullable Long counts to nullable Int, emitting one value per upstream value.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted Long count to an Int, keeping nulls.
class MeetingsLocalDataSourceGetMeetingMembersCountExcludingGuestsWithMemberRoleNoneFlow(private val upstream: Flow<Long?>) : Flow<Int?> {
  override suspend fun collect(collector: FlowCollector<Int?>) {
    upstream.collect(object : FlowCollector<Long?> {
      override suspend fun emit(value: Long?) {
        // Null stays null and 5L becomes 5; Long.toInt keeps only the low 32 bits, so counts
        // beyond Int range wrap.
        collector.emit(value?.toInt())
      }
    })
  }
}
