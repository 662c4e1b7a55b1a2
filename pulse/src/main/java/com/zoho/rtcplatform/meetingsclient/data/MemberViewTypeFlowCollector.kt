package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUserInResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * This class encapsulates the logic for handling the invite message in the active meeting state,
 * execution is only intended to launched on [RTCPMeetingsRepository.ioDispatcher]
 *
 * @param flow flow telling whether the member's user view type is available.
 * @param repository instance of [RTCPMeetingsRepository].
 * @param response [HandleUserInResponse] data class.
 */
internal class MemberViewTypeFlowCollector(
    private val flow: Flow<Boolean>,
    private val repository: RTCPMeetingsRepository,
    private val response: HandleUserInResponse,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = scope.run {
        // Suspends until the flow emits once and uses only that first value. If the flow completes
        // without emitting, this throws and nothing below runs.
        val isMemberUserViewTypeAvailable: Boolean = flow.first()
        // Launched as a child on the IO dispatcher. launch returns at once, so the reset below may
        // run before the updater's body does.
        launch(repository.ioDispatcher, block = ShowInviteMessageUpdater(
            isMemberUserViewTypeAvailable,
            response,
            repository
        ))
        // The flag is cleared whatever value the flow gave.
        repository.inMemoryDataSource.updateShowInviteMessageInActiveMeetingState(false)
    }
}
