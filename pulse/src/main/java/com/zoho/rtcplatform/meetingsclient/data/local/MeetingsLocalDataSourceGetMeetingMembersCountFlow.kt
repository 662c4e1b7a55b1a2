package com.zoho.rtcplatform.meetingsclient.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted Long count to an Int, keeping nulls.
class MeetingsLocalDataSourceGetMeetingMembersCountFlow(private val upstream: Flow<Long?>) : Flow<Int?> {
  /**
   * Each upstream value is emitted once, in order. toInt keeps only the low 32 bits, so 4294967301
   * becomes 5.
   */
  override suspend fun collect(collector: FlowCollector<Int?>) {
    upstream.collect(object : FlowCollector<Long?> {
      override suspend fun emit(value: Long?) {
        collector.emit(value?.toInt())
      }
    })
  }
}
