/*
 * Keeps the model's waiting-room display in step with two client flows. Each waiting-room-enabled
 * value starts a collection of the join-request count on the IO dispatcher. Each count then goes
 * to updateShowWaitingRoom together with the current enabled flag.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun observeWaitingRoomEnabled(
    model: ParticipantsListUIViewModel,
    coroutineScope: CoroutineScope,
) {

    val data = RTCPMeetingsClient.instance().getWaitingRoomEnabledStateObservable()
    if (data.isSuccess) {
        // collectLatest cancels the running count collection whenever a new enabled value arrives,
        // so each count is paired with the newest flag.
        data.data?.collectLatest {
            withContext(Dispatchers.IO) {
                val data = RTCPMeetingsClient.instance().getAllJoinRequestCount()
                if (data.isSuccess) {
                    // Only true counts as enabled; any other value passes false along with the
                    // count.
                    data.data?.collectLatest { count -> model.updateShowWaitingRoom(it == true, count) }
                }
            }
        }
    }

}
