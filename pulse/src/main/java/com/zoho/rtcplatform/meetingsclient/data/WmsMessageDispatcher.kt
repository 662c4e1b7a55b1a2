/*
 * Routes push-channel messages by their opr name to the updates they cause in the repository's
 * in-memory state, local tables and media connections. handleWmsMessage passes an opr and its raw
 * JSON to WmsMessageLauncher with the repository's coroutineScope. onWMSMessageJob then decodes
 * the JSON with rtcpJson into the response class for that opr and applies it. CONFERENCE_START and
 * an audio OFFER_SDP both go through onMeetingConnected, which sets the TURN servers before the
 * upstream connections start. No message has any effect while conferenceId is null, and an opr not
 * listed in WmsOpr is ignored.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcp_core.rtcp.TurnServer
import com.zoho.rtcplatform.auth.ClientAccessTokenImpl
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleAnswerSdpResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleAVStatusResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleConferenceStartResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleInvalidParticipantResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleJoinRequestResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleModifiedCoHostsMessage
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleMuteAllStatusResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleNewUserCreationResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleOfferSDPResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleParticipantLimitExceededResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleRecordingResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleReplacedHostResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleScreenShareEndResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleSpotLightConfigUpdateResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleSwitchedMemberTypeResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUnMuteRestrictionStatusResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUpdateConferenceTitleResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUpdateUserInfoResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUserInResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUserInSpotlightMessage
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUserOutResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.SetRemoteIceCandidatesResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsState
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import com.zoho.rtcplatform.meetingsclient.domain.rtcpJson
import kotlinx.coroutines.flow.first

/**
 * The push channel's message names ("opr"). The meeting server sends each one with the fields of
 * the response class its handler decodes.
 */
internal object WmsOpr {
    /**
     * Each value is matched as a string against the opr in onWMSMessageJob; an opr with no
     * matching constant falls through the when without effect.
     */
    const val CONFERENCE_START = "conference_start"
    const val OFFER_SDP = "offer_sdp"
    const val ANSWER_SDP = "answer_sdp"
    const val REMOTE_ICE_CANDIDATES = "remote_ice_candidates"
    const val USER_IN = "user_in"
    const val USER_OUT = "user_out"
    const val JOIN_REQUEST = "join_request"
    const val MUTE_ALL = "mute_all"
    const val AV_STATUS = "av_status"
    const val UNMUTE_RESTRICTION = "unmute_restriction"
    const val RECORDING_START = "recording_start"
    const val RECORDING_STOP = "recording_stop"
    const val HOST_REPLACED = "host_replaced"
    const val MEMBER_TYPE_SWITCHED = "member_type_switched"
    const val SPOTLIGHT_USER = "spotlight_user"
    const val SPOTLIGHT_USER_REMOVED = "spotlight_user_removed"
    const val SPOTLIGHT_DISABLED = "spotlight_disabled"
    const val SPOTLIGHT_CONFIG = "spotlight_config"
    const val COHOSTS_MODIFIED = "cohosts_modified"
    const val NEW_USERS = "new_users"
    const val USER_INFO = "user_info"
    const val TITLE_UPDATE = "title_update"
    const val CONFERENCE_END = "conference_end"
    const val SCREEN_SHARE_END = "screen_share_end"
    const val PARTICIPANT_LIMIT_EXCEEDED = "participant_limit_exceeded"
    const val INVALID_PARTICIPANT = "invalid_participant"
}

/** Hands a push message to the repository, which runs [onWMSMessageJob] for it. */
internal suspend fun handleWmsMessage(repository: RTCPMeetingsRepository, opr: String, msg: String) =
    WmsMessageLauncher(opr, msg, repository)(repository.coroutineScope)

/**
 * Maps the connection type string to a mode. Null or any other string gives null, which ANSWER_SDP
 * and REMOTE_ICE_CANDIDATES skip and which OFFER_SDP sends to its empty else branch.
 */
private fun connectionMode(connectionType: String?) = when (connectionType) {
    "audio" -> MeetingConnectionMode.AUDIO
    "video" -> MeetingConnectionMode.VIDEO
    "screen" -> MeetingConnectionMode.SCREEN_SHARE
    "datachannel" -> MeetingConnectionMode.DATA_CHANNEL
    else -> null
}

/**
 * The meeting is on for this member: media needs the TURN servers, the state flows their values,
 * and the own streams go up.
 */
private suspend fun RTCPMeetingsRepository.onMeetingConnected(
    turnUserName: String?, turnCredential: String?, turnServers: List<String>?,
    title: String?, hostId: String?, hostName: String?, startTime: Long?,
    waitingRoomEnabled: Boolean, meetingTimeLimit: Long, expiryAlertBannerTiming: List<Long>,
) {
    // Missing TURN fields become an empty string or an empty list, so a TurnServer is always set
    // here, before the upstream connections at the end of this function start.
    mediaConnectionDataSource.turnServer = TurnServer(turnUserName ?: "", turnCredential ?: "", turnServers ?: emptyList())
    inMemoryDataSource.meetingsState = RTCPMeetingsState.CONNECTED
    inMemoryDataSource.updateMeetingTitle(title)
    inMemoryDataSource.updatePrimaryAdminId(hostId)
    inMemoryDataSource.updatePrimaryAdminName(hostName)
    inMemoryDataSource.updateWaitingRoomEnabledStatus(waitingRoomEnabled)
    inMemoryDataSource.updateMeetingDurationLimitData(meetingTimeLimit, expiryAlertBannerTiming)
    // With no start time, the timer is not started and inMemoryDataSource.startTime keeps its
    // earlier value.
    startTime?.let {
        inMemoryDataSource.startTime = it
        startMeetingTimer(it)
    }
    // The loader is hidden before the streams start. Audio and the data channel always start,
    // while the video upstream is skipped for audio-only meetings.
    inMemoryDataSource.updateShowLoaderState(false)
    startAudioUpStreamConnection(true)
    if (!inMemoryDataSource.isAudioOnlyMeeting) startVideoUpStreamConnection(true)
    startDataChannelConnection()
}

/** Own ACL bits change with the role: the token refresh brings the new ones. */
private fun RTCPMeetingsRepository.refreshOwnRights() =
    ClientAccessTokenImpl.forceUpdate(inMemoryDataSource.configurations?.userId)

/**
 * Applies one push message. decodeFromString throws a serialization exception for JSON that
 * doesn't fit the response class, and that exception propagates out of this function.
 */
internal suspend fun RTCPMeetingsRepository.onWMSMessageJob(opr: String, message: String) {
    val selfId = inMemoryDataSource.configurations?.userId
    // Without a conference id, the message is dropped before it is decoded.
    val conferenceId = inMemoryDataSource.conferenceId ?: return
    when (opr) {
        WmsOpr.CONFERENCE_START -> rtcpJson.decodeFromString<HandleConferenceStartResponse>(message).run {
            // The own member is added before the connected state and the upstreams are set up.
            // Downstreams then start only for the offer parts present in offerDetails.
            addSelfAsMember()
            onMeetingConnected(
                turnUserName, turnCredential, turnServers, title, conferenceHostId, conferenceHostName,
                startTime, isWaitingRoomEnabled, meetingTimeLimit, expiryAlertBannerTiming
            )
            offerDetails?.audio?.let { startAudioDownStream(it) }
            offerDetails?.video?.let { startVideoDownStream(it) }
        }

        WmsOpr.OFFER_SDP -> rtcpJson.decodeFromString<HandleOfferSDPResponse>(message).let { response ->
            when (connectionMode(response.connectionType)) {
                // Only the audio offer carries the meeting snapshot: connection data, members,
                // spotlight, unmute restriction and waiting room requests are all applied before
                // the audio answer is sent.
                MeetingConnectionMode.AUDIO -> {
                    with(response) {
                        // Host fields prefer the nested host and fall back to the conference host
                        // fields. startTime arrives as a string, so "abc" or null gives null and
                        // no timer starts.
                        onMeetingConnected(
                            turnUserName, turnCredential, turnServers, title, host?.id ?: conferenceHostId,
                            host?.name ?: conferenceHostName, startTime?.toLongOrNull(), isWaitingRoomEnabled,
                            meetingTimeLimit, expiryAlertBannerTiming
                        )
                    }
                    OnWMSMembersUpdate(response, this).invoke()
                    // Spotlight mode, its speaker restriction and the spotlight member list are
                    // replaced together; a null userIds stores an empty list.
                    response.spotLightMode?.let { spotLight ->
                        inMemoryDataSource.updateSpotLightMode(spotLight.enabled)
                        inMemoryDataSource.updateSpeakersRestrictedInSpotLight(spotLight.restrictSpeakersVideo)
                        localDataSource.insertOrReplaceSpotlightMembers(conferenceId, spotLight.userIds ?: emptyList())
                    }
                    response.unMuteRestricted?.let { inMemoryDataSource.updateEnableAudioRestrictedState(it) }
                    response.waitingRoomRequestUserIds?.let { localDataSource.insertOrReplaceWaitingRoomRequests(conferenceId, it) }
                    answerWmsAudioOffer(response)
                }

                MeetingConnectionMode.VIDEO -> answerWmsVideoOffer(response)
                // The sharer id comes from conferenceHostId. When it is null, the offer is not
                // answered and the screen share id is left unchanged.
                MeetingConnectionMode.SCREEN_SHARE -> response.conferenceHostId?.let { sharerId ->
                    inMemoryDataSource.updateScreenShareId(sharerId)
                    answerWmsScreenShareOffer(response)
                }

                else -> {}
            }
        }

        WmsOpr.ANSWER_SDP -> rtcpJson.decodeFromString<HandleAnswerSdpResponse>(message).let { response ->
            connectionMode(response.connectionType)?.let { setAnswerSdpAndCandidates(it, response) }
        }

        // An unknown connection type means nothing is called.
        WmsOpr.REMOTE_ICE_CANDIDATES -> rtcpJson.decodeFromString<SetRemoteIceCandidatesResponse>(message).let { response ->
            connectionMode(response.connectionType)?.let { logRemoteIceCandidatesError(it) }
        }

        WmsOpr.USER_IN -> rtcpJson.decodeFromString<HandleUserInResponse>(message).let { response ->
            MemberViewTypeCheck(this, response)(coroutineScope)
            // Once the user is in, their pending waiting room request is removed.
            response.userId?.let { localDataSource.deleteWaitingRequest(conferenceId, it) }
        }

        WmsOpr.USER_OUT -> rtcpJson.decodeFromString<HandleUserOutResponse>(message).let { response ->
            MemberRoleNoneUpdate(this, response)(coroutineScope)
            // Only a user-out message that names an assigned host changes the primary admin.
            response.assignedHost?.let { host ->
                MemberRolePrimaryAdminUpdate(this, response, host)(coroutineScope)
                inMemoryDataSource.updatePrimaryAdminId(host.userId)
                // The name comes from the first value of the member's local flow. first() suspends
                // until that flow emits, and a failed query gives a null name.
                inMemoryDataSource.updatePrimaryAdminName(
                    host.userId?.let { localDataSource.getMeetingMemberById(conferenceId, it).data?.first()?.name }
                )
                // The notifier is shown and the rights are refreshed only when the new host is
                // this user.
                if (host.userId == selfId) {
                    inMemoryDataSource.updateShowAssignedAsPrimaryAdminNotifierState(true)
                    refreshOwnRights()
                }
            }
        }

        WmsOpr.JOIN_REQUEST -> rtcpJson.decodeFromString<HandleJoinRequestResponse>(message).let { response ->
            val userIds = response.userIds ?: listOfNotNull(response.userId)
            val isSelf = selfId in userIds
            // Any status other than these three is ignored. A waiting_room status about this user
            // stores nothing. For approved and rejected, self gets its own status changed, while
            // anyone else has their stored requests updated.
            when (response.currentStatus) {
                "waiting_room" -> if (!isSelf) localDataSource.insertOrReplaceWaitingRoomRequests(conferenceId, userIds)
                "approved" -> if (isSelf) inMemoryDataSource.updateWaitingRoomRequestStatus(WaitingRoomStatus.ALLOWED)
                else localDataSource.deleteWaitingRequests(conferenceId, userIds)
                "rejected" -> if (isSelf) inMemoryDataSource.updateWaitingRoomRequestStatus(WaitingRoomStatus.REJECTED)
                else localDataSource.changeWaitingRequestsAsRejected(conferenceId, userIds)
            }
        }

        WmsOpr.MUTE_ALL -> rtcpJson.decodeFromString<HandleMuteAllStatusResponse>(message).let { response ->
            val muted = response.audio?.muted == true
            if (muted) disableMicStatusForAll(response)
            updateAudioRestrictionForAll(response)
            inMemoryDataSource.updateMuteAllStatus(muted)
            // A null excludedIds excludes nobody. An excluded user keeps their restricted state
            // and sees no notifier.
            if (selfId !in (response.excludedIds ?: emptyList())) {
                inMemoryDataSource.updateEnableAudioRestrictedState(response.unMuteRestricted)
                if (muted) {
                    AudioStatusUpdater(this)(coroutineScope)
                    inMemoryDataSource.updateShowMutedNotifierState(true)
                } else {
                    inMemoryDataSource.updateShowAskEnableAudioNotifierState(true)
                }
            }
        }

        WmsOpr.AV_STATUS -> rtcpJson.decodeFromString<HandleAVStatusResponse>(message).let { response ->
            response.audio?.let { updateMuteStatus(it, response) } ?: AudioRestrictedStatusUpdater(this, response)(coroutineScope)
            response.video?.let { updateCameraStatusFor(response, it) }
            // Notifiers show only when this user's own connection was changed by someone else,
            // never for the user's own actions.
            if (response.connectionHostId == selfId && response.actionUserId != selfId) {
                inMemoryDataSource.updateEnableAudioRestrictedState(response.unMuteRestricted)
                when (response.audio?.muted) {
                    true -> {
                        AudioStatusUpdater(this)(coroutineScope)
                        inMemoryDataSource.updateShowMutedNotifierState(true)
                    }

                    false -> inMemoryDataSource.updateShowAskEnableAudioNotifierState(true)
                    // With no audio state, the restricted state is still updated above but no
                    // notifier is shown.
                    null -> {}
                }
            }
        }

        WmsOpr.UNMUTE_RESTRICTION -> rtcpJson.decodeFromString<HandleUnMuteRestrictionStatusResponse>(message).let { response ->
            updateAudioRestrictionFromUnmuteRequest(response)
            // Users in excludedIds keep their state. For everyone else, a missing flag counts as
            // not restricted and shows the allow notifier.
            if (selfId !in (response.audio?.excludedIds ?: emptyList())) {
                val restricted = response.audio?.unMuteRestricted == true
                inMemoryDataSource.updateEnableAudioRestrictedState(restricted)
                if (!restricted) inMemoryDataSource.updateShowAllowEnableAudioNotifierState(true)
            }
        }

        WmsOpr.RECORDING_START -> rtcpJson.decodeFromString<HandleRecordingResponse>(message).let { response ->
            inMemoryDataSource.updateRecordingState(true)
            // The recording flag changes even when actionUserId is null; only the notifier needs
            // the actor.
            response.actionUserId?.let { onWMSMessageRecordingStarted(it) }
        }

        WmsOpr.RECORDING_STOP -> rtcpJson.decodeFromString<HandleRecordingResponse>(message).let { response ->
            inMemoryDataSource.updateRecordingState(false)
            response.actionUserId?.let { stopRecordingNotifier(it) }
        }

        // Local roles are updated first, then the primary admin id and name. The name is the first
        // value of that member's local flow, or null if the query failed.
        WmsOpr.HOST_REPLACED -> rtcpJson.decodeFromString<HandleReplacedHostResponse>(message).let { response ->
            onWMSMessageSetAssignedHostPrimaryAdmin(response)
            onWMSMessageSetPreviousHostParticipant(response)
            inMemoryDataSource.updatePrimaryAdminId(response.assignedHostId)
            inMemoryDataSource.updatePrimaryAdminName(
                response.assignedHostId?.let { localDataSource.getMeetingMemberById(conferenceId, it).data?.first()?.name }
            )
            if (response.assignedHostId == selfId) inMemoryDataSource.updateShowAssignedAsPrimaryAdminNotifierState(true)
            // Both the new and the previous host have their rights refreshed, since each one's
            // role changed.
            if (selfId == response.assignedHostId || selfId == response.previousHostId) refreshOwnRights()
        }

        WmsOpr.MEMBER_TYPE_SWITCHED ->
            onWMSMessageSetSilentMember(rtcpJson.decodeFromString<HandleSwitchedMemberTypeResponse>(message))

        // A null userId changes nothing; otherwise the user is stored and spotlight mode is turned
        // on.
        WmsOpr.SPOTLIGHT_USER -> rtcpJson.decodeFromString<HandleUserInSpotlightMessage>(message).userId?.let {
            localDataSource.insertOrReplaceSpotlightMember(conferenceId, it)
            inMemoryDataSource.updateSpotLightMode(true)
        }

        WmsOpr.SPOTLIGHT_USER_REMOVED -> rtcpJson.decodeFromString<HandleUserInSpotlightMessage>(message).userId?.let {
            localDataSource.deleteSpotLightMember(conferenceId, it)
        }

        // Disabling clears every stored spotlight member for this conference as well as the mode.
        WmsOpr.SPOTLIGHT_DISABLED -> {
            localDataSource.deleteAllSpotLightMembers(conferenceId)
            inMemoryDataSource.updateSpotLightMode(false)
        }

        WmsOpr.SPOTLIGHT_CONFIG -> inMemoryDataSource.updateSpeakersRestrictedInSpotLight(
            rtcpJson.decodeFromString<HandleSpotLightConfigUpdateResponse>(message).restrictSpeakersVideo
        )

        WmsOpr.COHOSTS_MODIFIED -> rtcpJson.decodeFromString<HandleModifiedCoHostsMessage>(message).let { response ->
            val coHosts = response.coHostUserIds ?: emptyList()
            // The stored co-hosts are the first value of the local flow; a failed query counts as
            // none.
            val previous = localDataSource.getSecondaryAdminUserIds(conferenceId).data?.first() ?: emptyList()
            // Example: stored [a, b] and received [b, c] give added [c] and removed [a]. A null
            // coHostUserIds removes every stored co-host.
            val added = coHosts - previous.toSet()
            val removed = previous - coHosts.toSet()
            localDataSource.changeParticipantsAsSecondaryAdmins(conferenceId, added)
            localDataSource.changeSecondaryAdminsAsParticipants(conferenceId, removed)
            if (selfId in added) inMemoryDataSource.updateShowAssignedAsSecondaryAdminNotifierState(true)
            if (selfId in removed) inMemoryDataSource.updateShowRemovedAsSecondaryAdminNotifierState(true)
            // Rights are refreshed once, whether this user gained or lost the co-host role.
            if (selfId in added || selfId in removed) refreshOwnRights()
        }

        WmsOpr.NEW_USERS -> updateParticipantsInfo(rtcpJson.decodeFromString<HandleNewUserCreationResponse>(message))

        WmsOpr.USER_INFO -> onWMSMessageUpdateUserInfo(rtcpJson.decodeFromString<HandleUpdateUserInfoResponse>(message))

        WmsOpr.TITLE_UPDATE ->
            inMemoryDataSource.updateMeetingTitle(rtcpJson.decodeFromString<HandleUpdateConferenceTitleResponse>(message).title)

        WmsOpr.CONFERENCE_END -> onWMSMessageConferenceEnd()

        WmsOpr.SCREEN_SHARE_END -> rtcpJson.decodeFromString<HandleScreenShareEndResponse>(message).let { response ->
            deleteScreenSharerMember(response)
            mediaConnectionDataSource.disposeScreenShareDownStreamConnection()
            inMemoryDataSource.updateScreenShareId(null)
        }

        // Acts only when the message's session id equals this client's registered push session id,
        // so messages for other sessions are ignored.
        WmsOpr.PARTICIPANT_LIMIT_EXCEEDED ->
            rtcpJson.decodeFromString<HandleParticipantLimitExceededResponse>(message).let { response ->
                if (response.sessionId == wmsPollingClient?.wmsRegisterDetails?.sId) onWMSMessageParticipantLimitExceeded()
            }

        // Uses the same session check as the limit message: only a matching session id ends the
        // meeting.
        WmsOpr.INVALID_PARTICIPANT -> rtcpJson.decodeFromString<HandleInvalidParticipantResponse>(message).let { response ->
            if (response.sessionId == wmsPollingClient?.wmsRegisterDetails?.sId) endMeetingOnWms()
        }
    }
}
