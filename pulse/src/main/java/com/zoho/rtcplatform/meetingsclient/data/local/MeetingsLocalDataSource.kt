package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToList
import com.squareup.sqldelight.runtime.coroutines.mapToOne
import com.squareup.sqldelight.runtime.coroutines.mapToOneOrNull
import com.zoho.rtcplatform.MeetingsMemberEntity
import com.zoho.rtcplatform.RTCPMeetingsDatabase
import com.zoho.rtcplatform.RequestMemberEntity
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingRequest
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Local store for meeting members, waiting-room requests and spotlight members, addressed by
 * conference id and user id. Every write switches to dispatcher and runs inside a transaction, so
 * a multi-row change reaches observers as one update. Every read returns a Flow that emits again
 * when its table changes.
 */
class MeetingsLocalDataSource(
    databaseDriverFactory: DatabaseDriverFactory,
    private val dispatcher: CoroutineDispatcher,
    private val getTimeMillis: () -> Long
) {
    /**
     * Role, view type, member type and request type columns go through MetaDataConverter adapters
     * in both directions. Reads return whatever these converters produce.
     */
    private val database = RTCPMeetingsDatabase(
        driver = databaseDriverFactory.createDriver(),
        MeetingsMemberEntityAdapter = MeetingsMemberEntity.Adapter(
            memberRoleAdapter = MetaDataConverter(),
            viewTypeAdapter = MetaDataConverter(),
            memberTypeAdapter = MetaDataConverter()
        ),
        RequestMemberEntityAdapter = RequestMemberEntity.Adapter(
            requestTypeAdapter = MetaDataConverter()
        )
    )
    private val dbQuery = database.meetingsMemberEntityQueries
    private val requestDbQuery = database.requestMemberEntityQueries
    private val spotlightDbQuery = database.spotLightMemberEntityQueries

    /**
     * Writes a full row and replaces any existing row for the same member. audioWeight and
     * stagePosition are passed separately because they do not come from meetingsMember.
     */
    internal suspend fun insertOrReplaceMeetingMember(
        conferenceId: String,
        meetingsMember: RTCPMeetingsMember,
        audioWeight: Int,
        stagePosition: Int
    ) {
        withContext(dispatcher) {
            dbQuery.transaction {
                with(meetingsMember) {
                    dbQuery.insertOrReplaceMeetingMember(
                        user_id = userId,
                        conference_id = conferenceId,
                        user_name = userName,
                        room_user = roomUser,
                        is_admin = isAdmin,
                        is_enabled_pin_video = isEnabledPinVideo,
                        audio_status = audioStatus,
                        tile_position = tilePosition,
                        camera_muted_by = cameraMutedBy,
                        member_id = memberId,
                        role = memberRole,
                        uid = uId,
                        is_audio_muting = isAudioMuting,
                        is_enable_audio_restricted = isEnableAudioRestricted,
                        is_video_muting = isVideoMuting,
                        is_audio_on = isAudioOn,
                        is_audio_blocked = isAudioBlocked,
                        is_video_on = isVideoOn,
                        is_video_blocked = isVideoBlocked,
                        bot_type = botType,
                        emitter_id = emitterId,
                        audio_muted_by = audioMutedBy,
                        video_muted_by = videoMutedBy,
                        conference_end_reason = conferenceEndReason,
                        view_type = viewType,
                        camera_stream_id = cameraStreamId,
                        screen_share_stream_id = screenShareStreamId,
                        audio_weight = audioWeight,
                        member_type = memberType,
                        stage_position = stagePosition
                    )
                }
            }
        }
    }

    internal suspend fun deleteMeetingMember(conferenceId: String, userId: String, viewType: ViewType) {
        withContext(dispatcher) {
            dbQuery.transaction {
                // GRID removes the row. DEFAULT keeps the row, demotes it to INVITEE and resets
                // its audio weight. Any other view type changes nothing. Both DEFAULT steps share
                // one transaction, so observers never see an invitee that still holds its old
                // weight.
                when (viewType) {
                    ViewType.GRID -> dbQuery.deleteMember(conference_id = conferenceId, user_id = userId, )
                    ViewType.DEFAULT -> {
                        dbQuery.changeMemberAsInvitee(
                            conference_id = conferenceId,
                            user_id = userId,
                            member_type = MemberType.INVITEE
                        )
                        dbQuery.resetAudioWeight(
                            conference_id = conferenceId,
                            user_id = userId
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    internal suspend fun changeInviteeAsParticipant(conferenceId: String, userId: String) {
        withContext(dispatcher) {
            dbQuery.transaction {
                val currentTimeMillis = getTimeMillis()
                val audioWeight = 0L
                // audioWeight is fixed at 0, so the subtraction is zero and the stage position is
                // just the current time. The formula is the same as in updateStageParticipants,
                // where weight n puts a member n minutes earlier.
                val stagePosition = currentTimeMillis - (audioWeight * 60_000L)

                dbQuery.updateStageMemberTypeWithStageAudioWeight(
                    conference_id = conferenceId,
                    user_id = userId,
                    stage_position = stagePosition,
                    member_type = MemberType.MEETING_PARTICIPANT
                )
            }
        }
    }

    internal suspend fun changeInviteesAsParticipants(conferenceId: String, userIds: List<String>) {
        withContext(dispatcher) {
            dbQuery.transaction {
                val currentTimeMillis = getTimeMillis()
                val audioWeight = 0L
                // All ids in this call share one timestamp, so they get the same stage position. A
                // failure for any id rolls back the whole list.
                val stagePosition = currentTimeMillis - (audioWeight * 60_000L)

                // Every id is updated in one transaction. An empty list commits no change.
                for (userId in userIds) {
                    dbQuery.updateStageMemberTypeWithStageAudioWeight(
                        conference_id = conferenceId,
                        user_id = userId,
                        stage_position = stagePosition,
                        member_type = MemberType.MEETING_PARTICIPANT
                    )
                }
            }
        }
    }

    internal suspend fun changeSecondaryAdminsAsParticipants(conferenceId: String, userIds: List<String>) {
        withContext(dispatcher) {
            dbQuery.transaction {
                val currentTimeMillis = getTimeMillis()
                val audioWeight = 0L
                // All ids share one timestamp and stage position, and the list is updated as one
                // transaction.
                val stagePosition = currentTimeMillis - (audioWeight * 60_000L)

                for (userId in userIds) {
                    dbQuery.updateMemberRoleAndStageInfo(
                        conference_id = conferenceId,
                        user_id = userId,
                        stage_position = stagePosition,
                        role = MemberRole.MODERATOR,
                        member_type = MemberType.MEETING_PARTICIPANT
                    )
                }
            }
        }
    }

    internal suspend fun changeParticipantsAsSecondaryAdmins(conferenceId: String, userIds: List<String>) {
        withContext(dispatcher) {
            dbQuery.transaction {
                // For each id, the role and weight update runs before the member type change.
                // Everything is in one transaction, so a failure on any id undoes the whole list.
                // Stage position keeps its stored value.
                for (userId in userIds) {
                    dbQuery.updateAudioWeightAndSpeakingWithMemberRole(
                        conference_id = conferenceId,
                        user_id = userId,
                        member_role = MemberRole.MODERATOR
                    )
                    dbQuery.changeMemberAsParticipant(
                        conference_id = conferenceId,
                        user_id = userId,
                    )
                }
            }
        }
    }

    internal suspend fun changeInviteeAsSecondaryAdmin(conferenceId: String, userId: String) {
        withContext(dispatcher) {
            dbQuery.transaction {
                val currentTimeMillis = getTimeMillis()
                val audioWeight = 0L
                // As in changeInviteeAsParticipant, a weight of 0 makes the stage position equal
                // to the current time.
                val stagePosition = currentTimeMillis - (audioWeight * 60_000L)

                dbQuery.updateStageMemberTypeWithRoleAndWeight(
                    conference_id = conferenceId,
                    user_id = userId,
                    stage_position = stagePosition,
                    member_type = MemberType.MEETING_PARTICIPANT,
                    member_role = MemberRole.MODERATOR
                )
            }
        }
    }

    /**
     * Writes only the listed columns for each member. View type, stage, weight and stream fields
     * are not passed here, unlike insertOrReplaceMeetingMember.
     */
    internal suspend fun insertOrUpdateMeetingMembers(conferenceId: String, meetingsMembers: List<RTCPMeetingsMember>) {
        withContext(dispatcher) {
            dbQuery.transaction {
                meetingsMembers.forEach {
                    with(it) {
                        dbQuery.insertOrUpdateMeetingMember(
                            user_id = userId,
                            conference_id = conferenceId,
                            user_name = userName,
                            member_id = memberId,
                            room_user = roomUser,
                            member_role = memberRole,
                            is_admin = isAdmin,
                            is_audio_muting = isAudioMuting,
                            audio_status = audioStatus,
                            is_video_muting = isVideoMuting,
                            uid = uId,
                            video_status = videoStatus,
                            is_enable_audio_restricted = isEnableAudioRestricted,
                            is_audio_on = isAudioOn,
                            is_video_on = isVideoOn
                        )
                    }
                }
            }
        }
    }

    /**
     * Only the audio-on and video-on flags change, one row per member, all in one transaction.
     */
    internal suspend fun updateMembersInfo(conferenceId: String, meetingsMembers: List<RTCPMeetingsMember>) {
        withContext(dispatcher) {
            dbQuery.transaction {
                meetingsMembers.forEach { member ->
                    with(member) {
                        dbQuery.updateMembersInfo(
                            is_audio_on = isAudioOn,
                            is_video_on = isVideoOn,
                            conference_id = conferenceId,
                            user_id = userId
                        )
                    }
                }
            }
        }
    }

    /**
     * This uses the same replacing insert as insertOrReplaceMeetingMember, so every column is
     * overwritten from member. If the caller omits audioWeight and stagePosition, they become 0
     * and 9999, not the stored values.
     */
    internal suspend fun updateSingleMember(
        conferenceId: String,
        member: RTCPMeetingsMember,
        audioWeight: Int = 0,
        stagePosition: Int = 9999
    ) {
        withContext(dispatcher) {
            dbQuery.transaction {
                with(member) {
                    dbQuery.insertOrReplaceMeetingMember(
                        user_id = userId,
                        conference_id = conferenceId,
                        user_name = userName,
                        room_user = roomUser,
                        is_admin = isAdmin,
                        is_enabled_pin_video = isEnabledPinVideo,
                        audio_status = audioStatus,
                        tile_position = tilePosition,
                        camera_muted_by = cameraMutedBy,
                        member_id = memberId,
                        role = memberRole,
                        uid = uId,
                        is_audio_muting = isAudioMuting,
                        is_enable_audio_restricted = isEnableAudioRestricted,
                        is_video_muting = isVideoMuting,
                        is_audio_on = isAudioOn,
                        is_audio_blocked = isAudioBlocked,
                        is_video_on = isVideoOn,
                        is_video_blocked = isVideoBlocked,
                        bot_type = botType,
                        emitter_id = emitterId,
                        audio_muted_by = audioMutedBy,
                        video_muted_by = videoMutedBy,
                        conference_end_reason = conferenceEndReason,
                        view_type = viewType,
                        camera_stream_id = cameraStreamId,
                        screen_share_stream_id = screenShareStreamId,
                        audio_weight = audioWeight,
                        member_type = memberType,
                        stage_position = stagePosition
                    )
                }
            }
        }
    }

    internal suspend fun updateStageParticipants(
        conferenceId: String,
        userIds: List<String>,
        streamIds: List<String>
    ) {
        // This log line runs on the caller's thread, before the switch to dispatcher.
        Log.d(message = "updateStageParticipants userId $userIds streamId $streamIds")
        withContext(dispatcher) {
            dbQuery.transaction {
                // zip stops at the shorter list, so any extra user ids or stream ids are dropped
                // without an error.
                val zippedList = userIds.zip(streamIds)
                val currentTimeMillis = getTimeMillis()
                // Weights count down from the pair count, so earlier ids get a higher weight and
                // an earlier stage position. With three pairs at time 1_000_000 the weights are 3,
                // 2 and 1, and the positions are 820_000, 880_000 and 940_000.
                zippedList.forEachIndexed { index, (userId, streamId) ->
                    val audioWeight = (zippedList.size - index).toLong()
                    val stagePosition = currentTimeMillis - (audioWeight * 60_000L)
                    dbQuery.updateStageMemberTypeWithWeightAndStreamId(
                        conference_id = conferenceId,
                        user_id = userId,
                        stage_position = stagePosition,
                        audio_weight = audioWeight,
                        camera_stream_id = streamId,
                        member_type = MemberType.MEETING_PARTICIPANT
                    )
                }
            }
        }
    }

    internal suspend fun updateMemberType(conferenceId: String, userId: String, memberType: MemberType) {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.updateMemberType(
                    conference_id = conferenceId,
                    user_id = userId,
                    member_type = memberType
                )
            }
        }
    }

    internal suspend fun updateScreenShareStreamId(conferenceId: String, userId: String, streamId: String) {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.updateScreenShare(
                    conference_id = conferenceId,
                    user_id = userId,
                    screen_share_stream_id = streamId
                )
            }
        }
    }

    internal suspend fun updateGridPageDetails(
        conferenceId: String,
        gridPageNumber: Int,
        gridStreamIdUserIdMap: MutableMap<String, String>
    ) {
        withContext(dispatcher) {
            dbQuery.transaction {
                // Keys are parsed into the stage position and values are the user ids. A key that
                // is not a decimal number makes toLong throw NumberFormatException. That aborts
                // the transaction and rolls back the rows this call already updated.
                for ((key, value) in gridStreamIdUserIdMap) {
                    dbQuery.updateGridPageNumberAndStage(
                        conference_id = conferenceId,
                        user_id = value,
                        grid_page_number = gridPageNumber.toLong(),
                        stage_position = key.toLong()
                    )
                }
            }
        }
    }

    internal suspend fun updateAudioWeightAndSpeaking(conferenceId: String, userIds: List<String>) {
        withContext(dispatcher) {
            dbQuery.transaction {
                val currentTimeMillis = getTimeMillis()
                // Each later id gets a stage position one minute earlier. At time 1_000_000, ids
                // at index 0, 1 and 2 get 1_000_000, 940_000 and 880_000. All ids share one clock
                // reading, so the steps are exactly 60_000 apart.
                userIds.forEachIndexed { index, userId ->
                    dbQuery.updateAudioWeightWithStagePosition(
                        conference_id = conferenceId,
                        user_id = userId,
                        stage_position = (currentTimeMillis - (index * 60_000L)).toLong()
                    )
                }
            }
        }
    }

    internal suspend fun resetSpeaking(conferenceId: String, userId: String) {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.resetAudioWeight(conferenceId, userId)
            }
        }
    }

    internal fun getMeetingMembers(conferenceId: String, searchQuery: String): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>> {
        // runCatching only catches failures while the flow is being built. Query errors raised
        // during collection reach the collector, not this result.
        return runCatching {
            // The search text is wrapped in % so the LIKE matches it anywhere in the name, not
            // only as a prefix. flowOn only moves the operators above it; mapToList executes the
            // query in its own context argument, which is left at its default here.
            dbQuery.getMeetingMembers(conference_id = conferenceId, user_name = "%$searchQuery%", mapper = ::mapMeetingsMember)
                .asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getMeetingMemberById(conferenceId: String, userId: String): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
        return runCatching {
            dbQuery.getMeetingMemberById(conferenceId, userId, ::mapMeetingsMember)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getMeetingMembersCount(conferenceId: String): RTCPMeetingsClientResult<Flow<Int>> {
        return runCatching {
            // A missing count row is emitted as 0 rather than null.
            dbQuery.getMeetingMembersCount(conference_id = conferenceId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull()
                .map { it?.toInt() ?: 0 }
        }.toRTCPMeetingsClientResult()
    }

    internal fun getWaitingRoomRequest(conferenceId: String): RTCPMeetingsClientResult<Flow<List<RTCPMeetingRequest>>> {
        return runCatching {
            requestDbQuery.getRequestMembersList(conference_id = conferenceId, mapper = ::mapMeetingRequest)
                .asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getWaitingRoomRequestCount(conferenceId: String): RTCPMeetingsClientResult<Flow<Int>> {
        return runCatching {
            // Unlike the other reads, dispatcher is passed to mapToOneOrNull, so the count query
            // itself executes on dispatcher.
            requestDbQuery.getRequestMembersCount(conference_id = conferenceId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull(context = dispatcher)
                .map { it?.toInt() ?: 0 }
        }.toRTCPMeetingsClientResult()
    }

    internal fun isMemberUserViewTypeAvailable(conferenceId: String, userId: String): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            // mapToOne expects exactly one row. An empty result fails the flow when it is
            // collected, and runCatching does not catch that.
            dbQuery.isMemberUserViewTypeAvailable(conference_id = conferenceId, user_id = userId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOne()
        }.toRTCPMeetingsClientResult()
    }

    internal suspend fun updateMemberRole(conferenceId: String, userId: String, role: MemberRole) {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.updateMemberRole(conferenceId, userId, role)
            }
        }
    }

    internal suspend fun updateMicStatus(conferenceId: String, userId: String, audioEnabled: Boolean) {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.updateMicStatus(conferenceId, userId, audioEnabled)
            }
        }
    }

    internal suspend fun disableMicStatusForAll(conferenceId: String, excludedUserIds: List<String>) {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.disableMicStatusForAll(conferenceId, excludedUserIds)
            }
        }
    }

    internal suspend fun updateCameraStatus(conferenceId: String, userId: String, videoEnabled: Boolean) {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.updateCameraStatus(conferenceId, userId, videoEnabled)
            }
        }
    }

    internal suspend fun updateEnableAudioRestrictedStatus(conferenceId: String, userId: String, enableAudioRestricted: Boolean) {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.updateEnableAudioRestrictedStatus(conferenceId, userId, enableAudioRestricted)
            }
        }
    }

    internal suspend fun updateEnableAudioRestrictedStatusForAll(conferenceId: String, enableAudioRestricted: Boolean, excludedUserIds: List<String>) {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.updateEnableAudioRestrictedStatusForAll(conferenceId, enableAudioRestricted, excludedUserIds)
            }
        }
    }

    /**
     * Removes members of every conference, not only one.
     */
    internal suspend fun clearMeetingMembers() {
        withContext(dispatcher) {
            dbQuery.transaction {
                dbQuery.clearMeetingMembers()
            }
        }
    }

    /**
     * requestType has a default but comes before userIds, so a caller who omits it must pass
     * userIds by name.
     */
    internal suspend fun insertOrReplaceWaitingRoomRequests(conferenceId: String, requestType: RequestType = RequestType.WAITING_ROOM, userIds: List<String>) {
        withContext(dispatcher) {
            requestDbQuery.transaction {
                userIds.forEach { userId ->
                    requestDbQuery.insertOrReplaceRequest(
                        conference_id = conferenceId,
                        user_id = userId,
                        request_type = requestType
                    )
                }
            }
        }
    }

    /**
     * requestType has a default but comes before userId, so a caller who omits it must pass userId
     * by name.
     */
    internal suspend fun insertOrReplaceWaitingRoomRequest(conferenceId: String, requestType: RequestType = RequestType.WAITING_ROOM, userId: String) {
        withContext(dispatcher) {
            requestDbQuery.transaction {
                requestDbQuery.insertOrReplaceRequest(
                    conference_id = conferenceId,
                    user_id = userId,
                    request_type = requestType
                )
            }
        }
    }

    internal suspend fun deleteWaitingRequest(conferenceId: String,userId: String) {
        withContext(dispatcher) {
            requestDbQuery.transaction {
                requestDbQuery.deleteWaitingRequest(conferenceId, userId)
            }
        }
    }

    /**
     * All deletions commit together. An empty list leaves the table unchanged.
     */
    internal suspend fun deleteWaitingRequests(conferenceId: String,userIds: List<String>) {
        withContext(dispatcher) {
            requestDbQuery.transaction {
                userIds.forEach {
                    requestDbQuery.deleteWaitingRequest(conferenceId, it)
                }
            }
        }
    }

    internal suspend fun deleteAllWaitingRequests(conferenceId: String) {
        withContext(dispatcher) {
            requestDbQuery.transaction {
                requestDbQuery.deleteAllRequests(conferenceId)
            }
        }
    }

    internal suspend fun changeWaitingRequestAsRejected(conferenceId: String,userId: String) {
        withContext(dispatcher) {
            requestDbQuery.transaction {
                requestDbQuery.changeAsRejectedRequest(conferenceId, userId)
            }
        }
    }

    /**
     * All rejections commit together, so observers see the whole batch at once.
     */
    internal suspend fun changeWaitingRequestsAsRejected(conferenceId: String,userIds: List<String>) {
        withContext(dispatcher) {
            requestDbQuery.transaction {
                userIds.forEach {
                    requestDbQuery.changeAsRejectedRequest(conferenceId, it)
                }
            }
        }
    }

    /**
     * Removes requests of every conference, not only one.
     */
    internal suspend fun clearAllRequests() {
        withContext(dispatcher) {
            requestDbQuery.transaction {
                requestDbQuery.clearAllRequests()
            }
        }
    }

    /**
     * The batch is one transaction. An empty list writes nothing.
     */
    internal suspend fun insertOrReplaceSpotlightMembers(conferenceId: String, userIds: List<String>) {
        withContext(dispatcher) {
            spotlightDbQuery.transaction {
                userIds.forEach { userId ->
                    spotlightDbQuery.insertOrReplaceSpotLightMember(
                        conference_id = conferenceId,
                        user_id = userId
                    )
                }
            }
        }
    }

    internal suspend fun insertOrReplaceSpotlightMember(conferenceId: String, userId: String) {
        withContext(dispatcher) {
            spotlightDbQuery.transaction {
                spotlightDbQuery.insertOrReplaceSpotLightMember(
                    conference_id = conferenceId,
                    user_id = userId
                )
            }
        }
    }

    internal suspend fun deleteSpotLightMember(conferenceId: String, userId: String) {
        withContext(dispatcher) {
            spotlightDbQuery.transaction {
                spotlightDbQuery.deleteSpotlightMember(
                    conference_id = conferenceId,
                    user_id = userId
                )
            }
        }
    }

    internal suspend fun deleteAllSpotLightMembers(conferenceId: String) {
        withContext(dispatcher) {
            spotlightDbQuery.transaction {
                spotlightDbQuery.deleteALlSpotlightMember(conferenceId)
            }
        }
    }

    /**
     * Removes spotlight members of every conference, not only one.
     */
    internal suspend fun clearSpotLightMembers() {
        withContext(dispatcher) {
            spotlightDbQuery.transaction {
                spotlightDbQuery.clearSpotLightMembers()
            }
        }
    }

    internal fun getAdminsUserIds(conferenceId: String): RTCPMeetingsClientResult<Flow<List<String>>> {
        return runCatching {
            dbQuery.getAdminsUserIds(conference_id = conferenceId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getSpotLightMembersList(conferenceId: String): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>> {
        return runCatching {
            spotlightDbQuery.getSpotLightMembersList(conference_id = conferenceId, mapper = ::mapMeetingsMember)
                .asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    internal fun isSpotLightMembersAvailable(conferenceId: String): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            // mapToOne expects exactly one row; an empty result fails the flow when it is
            // collected.
            spotlightDbQuery.isSpotLightMembersAvailable(conference_id = conferenceId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOne()
        }.toRTCPMeetingsClientResult()
    }

    /**
     * Rows are filtered by the given stage position and mapped through mapMeetingsMember.
     */
    internal fun getStageMembers(conferenceId: String, stagePosition: Int): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>> {
        return runCatching {
            dbQuery.getStageMembers(conference_id = conferenceId, stage_position = stagePosition.toLong(), mapper = ::mapMeetingsMember)
                .asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getScreenShare(conferenceId: String): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
        return runCatching {
            dbQuery.getScreenShare(conference_id = conferenceId, mapper = ::mapMeetingsMember)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getAssignPrimaryAdminMembersList(conferenceId: String): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>> {
        return runCatching {
            dbQuery.getAssignPrimaryAdminMembersList(conference_id = conferenceId, mapper = ::mapMeetingsMember)
                .asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getSingleUserTypeMember(conferenceId: String, userId: String): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
        return runCatching {
            dbQuery.getSingleUserTypeMeetingMember(conference_id = conferenceId, user_id = userId, mapper = ::mapMeetingsMember)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getSingleUserTypeMemberRole(conferenceId: String, userId: String): RTCPMeetingsClientResult<Flow<MemberRole?>> {
        return runCatching {
            dbQuery.getSingleUserTypeMeetingMemberRole(conference_id = conferenceId, user_id = userId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull()
        }.toRTCPMeetingsClientResult()
    }

    /**
     * The search text is wrapped in % for a substring match on the name.
     */
    internal fun getMeetingMembersExcludingStageMembers(conferenceId: String, stagePosition: Int, searchQuery: String): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>> {
        return runCatching {
            dbQuery.getMeetingMembersExcludingStageMembers(
                conference_id = conferenceId,
                stage_position = stagePosition.toLong(),
                user_name = "%$searchQuery%",
                mapper = ::mapMeetingsMember
            ).asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    /**
     * The search text is wrapped in % for a substring match on the name.
     */
    internal fun getMeetingMembersExcludingGuestsWithMemberRoleNone(conferenceId: String, searchQuery: String): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>> {
        return runCatching {
            dbQuery.getMeetingMembersExcludingGuestsWithMemberRoleNone(
                conference_id = conferenceId,
                user_name = "%$searchQuery%",
                mapper = ::mapMeetingsMember
            ).asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    /**
     * The search text is wrapped in % for a substring match on the name.
     */
    internal fun getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone(conferenceId: String, stagePosition: Int, searchQuery: String): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>>> {
        return runCatching {
            dbQuery.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone(
                conference_id = conferenceId,
                stage_position = stagePosition.toLong(),
                user_name = "%$searchQuery%",
                mapper = ::mapMeetingsMember
            ).asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getSecondaryAdminUserIds(conferenceId: String): RTCPMeetingsClientResult<Flow<List<String>>> {
        return runCatching {
            dbQuery.getSecondaryAdminUserIds(conference_id = conferenceId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getMembersAudioStatusExcludingAdmins(conferenceId: String): RTCPMeetingsClientResult<Flow<List<Boolean?>>> {
        return runCatching {
            dbQuery.getMembersAudioStatusExcludingAdmins(conference_id = conferenceId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getEnableAudioRestrictedParticipantsIds(conferenceId: String): RTCPMeetingsClientResult<Flow<List<String?>>> {
        return runCatching {
            dbQuery.getEnableAudioRestrictedParticipantsIds(conference_id = conferenceId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToList()
        }.toRTCPMeetingsClientResult()
    }

    /**
     * A missing count row is emitted as 0 rather than null.
     */
    internal fun getMeetingMembersCountExcludingMemberRoleNone(conferenceId: String): RTCPMeetingsClientResult<Flow<Int>> {
        return runCatching {
            dbQuery.getMeetingMembersCountExcludingMemberRoleNone(conference_id = conferenceId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull()
                .map { it?.toInt() ?: 0 }
        }.toRTCPMeetingsClientResult()
    }

    /**
     * A missing count row is emitted as 0 rather than null.
     */
    internal fun getMeetingMembersCountExcludingGuestsWithMemberRoleNone(conferenceId: String): RTCPMeetingsClientResult<Flow<Int>> {
        return runCatching {
            dbQuery.getMeetingMembersCountExcludingGuestsWithMemberRoleNone(conference_id = conferenceId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull()
                .map { it?.toInt() ?: 0 }
        }.toRTCPMeetingsClientResult()
    }

    internal fun getAudioStatusById(conferenceId: String, userId: String): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            dbQuery.getAudioStatusById(conference_id = conferenceId, user_id = userId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull()
        }.toRTCPMeetingsClientResult()
    }

    internal fun getVideoStatusById(conferenceId: String, userId: String): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            dbQuery.getVideoStatusById(conference_id = conferenceId, user_id = userId)
                .asFlow()
                .flowOn(dispatcher)
                .mapToOneOrNull()
        }.toRTCPMeetingsClientResult()
    }
}
