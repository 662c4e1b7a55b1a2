package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUserInResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This class looks up whether the joined member's user view type is available
 * and, on success, collects the result with [MemberViewTypeFlowCollector].
 *
 * @param repository instance of [RTCPMeetingsRepository].
 * @param response [HandleUserInResponse] data class.
 */
internal class MemberViewTypeCheck(
    private val repository: RTCPMeetingsRepository,
    private val response: HandleUserInResponse
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = scope.run {
        val source = repository.localDataSource
        // Throws if no conference id is held in memory, before any lookup is made.
        val conferenceId = repository.inMemoryDataSource.conferenceId!!
        val userId = response.userId!!
        val flow = source.isMemberUserViewTypeAvailable(conferenceId, userId)
        // On a failed lookup nothing is launched and the invite message is left as it was.
        if(flow.isSuccess) {
            // Runs as a child of this scope, so cancelling the scope also cancels the collection.
            launch(repository.ioDispatcher, block = MemberViewTypeFlowCollector(
                flow.data,
                repository,
                response
            ))
        }
    }
}
