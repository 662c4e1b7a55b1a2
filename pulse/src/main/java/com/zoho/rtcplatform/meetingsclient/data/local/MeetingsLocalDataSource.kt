/*
 * Keeps one meeting's members, join requests and spotlight entries in a SQLDelight database and
 * hands them out as observable query results. Each suspend write passes a transaction object,
 * built with this instance and the call's arguments, to write, which runs it inside a single
 * database transaction. Each read builds a SQLDelight query, turns it into a flow with asFlow, and
 * maps rows on the dispatcher; read wraps only the building step in an RTCPMeetingsClientResult.
 * The database and its three query holders live for the lifetime of the instance and are the only
 * state the methods share.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToList
import com.squareup.sqldelight.runtime.coroutines.mapToOne
import com.squareup.sqldelight.runtime.coroutines.mapToOneOrNull
import com.zoho.rtcplatform.MeetingsMemberEntity
import com.zoho.rtcplatform.RTCPMeetingsDatabase
import com.zoho.rtcplatform.RequestMemberEntity
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingRequest
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * The meeting's members, join requests and spotlight list in SQLite. Every write runs one
 * transaction on [dispatcher]; every read is a flow that emits again after each write that touches
 * its rows.
 */
internal class MeetingsLocalDataSource(
    databaseDriverFactory: DatabaseDriverFactory,
    private val dispatcher: CoroutineDispatcher,
    internal val getTimeMillis: () -> Long,
) {
    /**
     * Built once per instance from a single driver; the column adapters convert the enum-typed
     * columns (view type, member type, role, request type) to and from their stored form, so a new
     * enum-typed column needs its adapter added here or the generated Adapter will not compile.
     */
    private val database = RTCPMeetingsDatabase(
        driver = databaseDriverFactory.createDriver(),
        MeetingsMemberEntityAdapter = MeetingsMemberEntity.Adapter(
            viewTypeAdapter = ViewTypeColumnAdapter(),
            memberTypeAdapter = MemberTypeColumnAdapter(),
            roleAdapter = MemberRoleColumnAdapter()
        ),
        RequestMemberEntityAdapter = RequestMemberEntity.Adapter(
            requestTypeAdapter = RequestTypeColumnAdapter()
        )
    )

    /**
     * Internal rather than private so the transaction objects, which receive this instance, can
     * run queries through it; the same holds for the two fields below.
     */
    internal val dbQuery = database.meetingsMemberEntityQueries
    internal val requestDbQuery = database.requestMemberEntityQueries
    internal val spotlightDbQuery = database.spotLightMemberEntityQueries

    /**
     * withContext moves the blocking transaction onto dispatcher and suspends the caller until it
     * commits. SQLDelight rolls the transaction back and rethrows if body throws, so write
     * failures reach the caller as exceptions, not as an RTCPMeetingsClientResult. Query listeners
     * are notified once after commit, so a write that touches many rows causes a single
     * re-emission per affected flow.
     */
    private suspend fun write(body: (TransactionWithoutReturn) -> Unit) =
        withContext(dispatcher) { database.transaction(body = body) }

    /**
     * runCatching only covers building the flow; SQLDelight runs the query when the flow is
     * collected and again on each change, so an error during execution or mapping surfaces in the
     * collector, not in this result.
     */
    private fun <T> read(flow: () -> Flow<T>): RTCPMeetingsClientResult<Flow<T>> =
        runCatching(flow).toRTCPMeetingsClientResult()

    // Members

    internal suspend fun insertOrReplaceMeetingMember(conferenceId: String, member: RTCPMeetingsMember, audioWeight: Int = 0, stagePosition: Int = 9999) =
        write(InsertOrReplaceMeetingMemberTransaction(this, conferenceId, member, audioWeight, stagePosition))

    /**
     * The row to delete is picked by conference, user and view type together, so the caller must
     * pass the view type under which the member was stored.
     */
    internal suspend fun deleteMeetingMember(conferenceId: String, userId: String, viewType: ViewType) =
        write(DeleteMeetingMemberTransaction(this, conferenceId, userId, viewType))

    internal suspend fun changeInviteeAsParticipant(conferenceId: String, userId: String) =
        write(ChangeInviteeAsParticipantTransaction(this, conferenceId, userId))

    /**
     * The list variant runs every id in one transaction, so observers see one change instead of
     * one per id.
     */
    internal suspend fun changeInviteesAsParticipants(conferenceId: String, userIds: List<String>) =
        write(ChangeInviteesAsParticipantsTransaction(this, conferenceId, userIds))

    internal suspend fun changeSecondaryAdminsAsParticipants(conferenceId: String, userIds: List<String>) =
        write(ChangeSecondaryAdminsAsParticipantsTransaction(this, conferenceId, userIds))

    internal suspend fun changeParticipantsAsSecondaryAdmins(conferenceId: String, userIds: List<String>) =
        write(ChangeParticipantsAsSecondaryAdminsTransaction(this, conferenceId, userIds))

    internal suspend fun changeInviteeAsSecondaryAdmin(conferenceId: String, userId: String) =
        write(ChangeInviteeAsSecondaryAdminTransaction(this, conferenceId, userId))

    /**
     * Unlike the single-member transactions, this one takes the list before this instance; keep
     * that argument order when editing the constructor call, as in updateMembersInfo and
     * updateStageParticipants below.
     */
    internal suspend fun insertOrUpdateMeetingMembers(conferenceId: String, members: List<RTCPMeetingsMember>) =
        write(InsertOrUpdateMeetingMembersTransaction(members, this, conferenceId))

    internal suspend fun updateMembersInfo(conferenceId: String, members: List<RTCPMeetingsMember>) =
        write(UpdateMembersInfoTransaction(members, this, conferenceId))

    /**
     * The defaults match insertOrReplaceMeetingMember's (0 and 9999) and are passed to the
     * transaction unchanged.
     */
    internal suspend fun updateSingleMember(conferenceId: String, member: RTCPMeetingsMember, audioWeight: Int = 0, stagePosition: Int = 9999) =
        write(UpdateSingleMemberTransaction(this, conferenceId, member, audioWeight, stagePosition))

    /**
     * Both id lists are handed over as given; this method does not check that their sizes match.
     */
    internal suspend fun updateStageParticipants(conferenceId: String, userIds: List<String>, streamIds: List<String>) =
        write(UpdateStageParticipantsTransaction(userIds, this, conferenceId, streamIds))

    internal suspend fun updateMemberType(conferenceId: String, userId: String, memberType: MemberType) =
        write(UpdateMemberTypeTransaction(this, memberType, conferenceId, userId))

    internal suspend fun updateMemberRole(conferenceId: String, userId: String, role: MemberRole) =
        write(UpdateMemberRoleTransaction(this, role, conferenceId, userId))

    internal suspend fun updateScreenShareStreamId(conferenceId: String, userId: String, streamId: String) =
        write(UpdateScreenShareStreamIdTransaction(this, streamId, conferenceId, userId))

    internal suspend fun updateGridPageDetails(conferenceId: String, gridPageNumber: Int, gridStreamIdUserIdMap: Map<String, String>) =
        write(UpdateGridPageDetailsTransaction(gridStreamIdUserIdMap, this, gridPageNumber, conferenceId))

    internal suspend fun updateAudioWeightAndSpeaking(conferenceId: String, userIds: List<String>) =
        write(UpdateAudioWeightAndSpeakingTransaction(this, conferenceId, userIds))

    internal suspend fun resetSpeaking(conferenceId: String, userId: String) =
        write(ResetSpeakingTransaction(this, conferenceId, userId))

    internal suspend fun updateMicStatus(conferenceId: String, userId: String, isEnabled: Boolean) =
        write(UpdateMicStatusTransaction(this, isEnabled, conferenceId, userId))

    /**
     * The body follows a different naming from the other transactions, but write still requires it
     * to be a (TransactionWithoutReturn) -> Unit; the excluded ids are passed through unchanged.
     */
    internal suspend fun disableMicStatusForAll(conferenceId: String, excludedUserIds: List<String>) =
        write(MeetingsLocalDataSourceDisableMicStatusForAllLambda(this, conferenceId, excludedUserIds))

    internal suspend fun updateCameraStatus(conferenceId: String, userId: String, isEnabled: Boolean) =
        write(UpdateCameraStatusTransaction(this, isEnabled, conferenceId, userId))

    internal suspend fun updateEnableAudioRestrictedStatus(conferenceId: String, userId: String, isAudioRestricted: Boolean) =
        write(UpdateEnableAudioRestrictedStatusTransaction(this, isAudioRestricted, conferenceId, userId))

    internal suspend fun updateEnableAudioRestrictedStatusForAll(conferenceId: String, isAudioRestricted: Boolean, excludeZuids: List<String>) =
        write(UpdateEnableAudioRestrictedStatusForAllTransaction(this, isAudioRestricted, conferenceId, excludeZuids))

    /**
     * Takes no conference id, so the transaction cannot limit the clear to one conference.
     */
    internal suspend fun clearMeetingMembers() = write(ClearMeetingMembersTransaction(this))

    /**
     * The search text is wrapped in % wildcards for a contains-style match, for example "ann"
     * becomes "%ann%".
     */
    internal fun getMeetingMembers(conferenceId: String, searchQuery: String) = read {
        dbQuery.getMeetingMembers(conferenceId, "%$searchQuery%", MeetingsLocalDataSourceGetMeetingMembersLambda).asFlow().mapToList(dispatcher)
    }

    internal fun getMeetingMembersExcludingStageMembers(conferenceId: String, stageLimit: Int, searchQuery: String) = read {
        // stageLimit is widened to Long because SQLDelight binds integer parameters as Long.
        dbQuery.getMeetingMembersExcludingStageMembers(conferenceId, stageLimit.toLong(), "%$searchQuery%", ExcludingStageMembersMemberFactory)
            .asFlow().mapToList(dispatcher)
    }

    internal fun getMeetingMembersExcludingGuestsWithMemberRoleNone(conferenceId: String, searchQuery: String) = read {
        dbQuery.getMeetingMembersExcludingGuestsWithMemberRoleNone(conferenceId, "%$searchQuery%", ExcludingGuestsWithMemberRoleNoneMemberFactory)
            .asFlow().mapToList(dispatcher)
    }

    internal fun getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone(conferenceId: String, stageLimit: Int, searchQuery: String) = read {
        dbQuery.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone(
            conferenceId, stageLimit.toLong(), "%$searchQuery%", ExcludingStageMembersAndGuestsWithMemberRoleNoneMemberFactory
        ).asFlow().mapToList(dispatcher)
    }

    internal fun getMeetingMemberById(conferenceId: String, userId: String) = read {
        // mapToOneOrNull emits null while no row matches and throws if the query returns more than
        // one row.
        dbQuery.getMeetingMemberById(conferenceId, userId, MeetingsLocalDataSourceGetMeetingMemberByIdLambda).asFlow().mapToOneOrNull(dispatcher)
    }

    internal fun getSingleUserTypeMember(conferenceId: String, memberId: String) = read {
        dbQuery.getSingleUserTypeMeetingMember(conferenceId, memberId, SingleUserTypeMemberFactory).asFlow().mapToOneOrNull(dispatcher)
    }

    internal fun getSingleUserTypeMemberRole(conferenceId: String, memberId: String) = read {
        // No mapper is passed, so each emission is the query's generated result type rather than a
        // domain object.
        dbQuery.getSingleUserTypeMeetingMemberRole(conferenceId, memberId).asFlow().mapToOneOrNull(dispatcher)
    }

    /**
     * maxActiveSpeakerCount is bound as a Long query parameter, as with stageLimit above.
     */
    internal fun getStageMembers(conferenceId: String, maxActiveSpeakerCount: Int) = read {
        dbQuery.getStageMembers(conferenceId, maxActiveSpeakerCount.toLong(), StageMembersMemberFactory).asFlow().mapToList(dispatcher)
    }

    internal fun getScreenShare(conferenceId: String) = read {
        dbQuery.getScreenShare(conferenceId, ScreenShareMemberFactory).asFlow().mapToOneOrNull(dispatcher)
    }

    internal fun getAssignPrimaryAdminMembersList(conferenceId: String) = read {
        dbQuery.getAssignPrimaryAdminMembersList(conferenceId, MeetingsLocalDataSourceAssignPrimaryAdminMembersListLambda)
            .asFlow().mapToList(dispatcher)
    }

    internal fun getMeetingMembersCount(conferenceId: String) = read {
        // mapToOne needs exactly one row on every emission; the mapped flow is then wrapped in the
        // count-flow class before being returned.
        MeetingsLocalDataSourceGetMeetingMembersCountFlow(dbQuery.getMeetingMembersCount(conferenceId).asFlow().mapToOne(dispatcher))
    }

    internal fun getMeetingMembersCountExcludingMemberRoleNone(conferenceId: String) = read {
        MeetingsLocalDataSourceGetMeetingMembersCountExcludingMemberRoleNoneFlow(
            dbQuery.getMeetingMembersCountExcludingMemberRoleNone(conferenceId).asFlow().mapToOne(dispatcher)
        )
    }

    internal fun getMeetingMembersCountExcludingGuestsWithMemberRoleNone(conferenceId: String) = read {
        MeetingsLocalDataSourceGetMeetingMembersCountExcludingGuestsWithMemberRoleNoneFlow(
            dbQuery.getMeetingMembersCountExcludingGuestsWithMemberRoleNone(conferenceId).asFlow().mapToOne(dispatcher)
        )
    }

    internal fun isMemberUserViewTypeAvailable(conferenceId: String, userId: String) = read {
        // Uses mapToOne, so the query must yield exactly one row each time, even for an unknown
        // user.
        dbQuery.isMemberUserViewTypeAvailable(conferenceId, userId).asFlow().mapToOne(dispatcher)
    }

    internal fun getAdminsUserIds(conferenceId: String) = read {
        dbQuery.getAdminsUserIds(conferenceId).asFlow().mapToList(dispatcher)
    }

    internal fun getSecondaryAdminUserIds(conferenceId: String) = read {
        dbQuery.getSecondaryAdminUserIds(conferenceId).asFlow().mapToList(dispatcher)
    }

    /**
     * mapToList emits the full current list on every change, including an empty list when nothing
     * matches.
     */
    internal fun getMembersAudioStatusExcludingAdmins(conferenceId: String) = read {
        dbQuery.getMembersAudioStatusExcludingAdmins(conferenceId).asFlow().mapToList(dispatcher)
    }

    internal fun getEnableAudioRestrictedParticipantsIds(conferenceId: String) = read {
        dbQuery.getEnableAudioRestrictedParticipantsIds(conferenceId).asFlow().mapToList(dispatcher)
    }

    /**
     * Uses mapToOneOrNull, so a user with no row gives null instead of an error;
     * getVideoStatusById below behaves the same way.
     */
    internal fun getAudioStatusById(conferenceId: String, userId: String) = read {
        dbQuery.getAudioStatusById(conferenceId, userId).asFlow().mapToOneOrNull(dispatcher)
    }

    internal fun getVideoStatusById(conferenceId: String, userId: String) = read {
        dbQuery.getVideoStatusById(conferenceId, userId).asFlow().mapToOneOrNull(dispatcher)
    }

    // Join requests

    internal suspend fun insertOrReplaceWaitingRoomRequests(conferenceId: String, userIds: List<String>, requestType: RequestType = RequestType.WAITING_ROOM) =
        write(InsertOrReplaceWaitingRoomRequestsTransaction(userIds, this, conferenceId, requestType))

    /**
     * Callers that omit requestType record the entry as RequestType.WAITING_ROOM; the list variant
     * above has the same default.
     */
    internal suspend fun insertOrReplaceWaitingRoomRequest(conferenceId: String, userId: String, requestType: RequestType = RequestType.WAITING_ROOM) =
        write(InsertOrReplaceWaitingRoomRequestTransaction(this, conferenceId, userId, requestType))

    internal suspend fun deleteWaitingRequest(conferenceId: String, userId: String) =
        write(DeleteWaitingRequestTransaction(this, conferenceId, userId))

    /**
     * All ids are deleted in one transaction, so the request list flow re-emits once.
     */
    internal suspend fun deleteWaitingRequests(conferenceId: String, userIds: List<String>) =
        write(DeleteWaitingRequestsTransaction(this, conferenceId, userIds))

    /**
     * Scoped to one conference, unlike clearAllRequests, which takes no conference id.
     */
    internal suspend fun deleteAllWaitingRequests(conferenceId: String) = write(DeleteAllWaitingRequestsTransaction(this, conferenceId))

    internal suspend fun changeWaitingRequestAsRejected(conferenceId: String, userId: String) =
        write(ChangeWaitingRequestAsRejectedTransaction(this, conferenceId, userId))

    /**
     * The list variant marks all ids in one transaction, so observers see a single change.
     */
    internal suspend fun changeWaitingRequestsAsRejected(conferenceId: String, userIds: List<String>) =
        write(ChangeWaitingRequestsAsRejectedTransaction(this, conferenceId, userIds))

    /**
     * Takes no conference id, so the transaction cannot limit the clear to one conference.
     */
    internal suspend fun clearAllRequests() = write(ClearAllRequestsTransaction(this))

    /**
     * The return type is written out here; the other reads infer theirs from the query and mapper.
     */
    internal fun getWaitingRoomRequest(conferenceId: String): RTCPMeetingsClientResult<Flow<List<RTCPMeetingRequest>>> = read {
        requestDbQuery.getRequestMembersList(conferenceId, WaitingRoomRequestFactory).asFlow().mapToList(dispatcher)
    }

    /**
     * The count query goes through mapToOne and a wrapper flow, like the member counts above.
     */
    internal fun getWaitingRoomRequestCount(conferenceId: String) = read {
        WaitingRoomRequestCountFlow(requestDbQuery.getRequestMembersCount(conferenceId).asFlow().mapToOne(dispatcher))
    }

    // Spotlight

    internal suspend fun insertOrReplaceSpotlightMembers(conferenceId: String, userIds: List<String>) =
        write(InsertOrReplaceSpotlightMembersTransaction(userIds, this, conferenceId))

    /**
     * The single-id variant uses the same flow notifications as the list variant, one re-emission
     * per call.
     */
    internal suspend fun insertOrReplaceSpotlightMember(conferenceId: String, userId: String) =
        write(InsertOrReplaceSpotlightMemberTransaction(this, conferenceId, userId))

    /**
     * Removes one user's spotlight entry within the given conference only.
     */
    internal suspend fun deleteSpotLightMember(conferenceId: String, userId: String) =
        write(DeleteSpotLightMemberTransaction(this, conferenceId, userId))

    /**
     * Scoped to one conference, unlike clearSpotLightMembers below.
     */
    internal suspend fun deleteAllSpotLightMembers(conferenceId: String) = write(DeleteAllSpotLightMembersTransaction(this, conferenceId))

    /**
     * Takes no conference id, so the transaction cannot limit the clear to one conference.
     */
    internal suspend fun clearSpotLightMembers() = write(ClearSpotLightMembersTransaction(this))

    /**
     * Re-emits the mapped list after every committed write that touches the spotlight rows.
     */
    internal fun getSpotLightMembersList(conferenceId: String) = read {
        spotlightDbQuery.getSpotLightMembersList(conferenceId, SpotLightMembersMemberFactory).asFlow().mapToList(dispatcher)
    }

    /**
     * Uses mapToOne, so the availability query must return exactly one row on each emission.
     */
    internal fun isSpotLightMembersAvailable(conferenceId: String) = read {
        spotlightDbQuery.isSpotLightMembersAvailable(conferenceId).asFlow().mapToOne(dispatcher)
    }
}
