/*
 * Maps each named repository step to the function that carries it out, mostly as one-line
 * delegations that pass along the repository itself, its coroutineScope or the caller's arguments.
 * The SDP and ICE setters do nothing when their data is null and return null without calling the
 * sender. Several join-request, spotlight, co-host and audio calls pass their server response to
 * orThrow, which logs a failure and throws RTCPMeetingsClientException, so the caller gets an
 * exception instead of a failed response. Several members read conferenceId with !!, so those
 * calls need a conference id to be set first.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleUserInResponse
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaData
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.SetAnswerData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/*
 * The steps the repository names, each handed to the file that does it.
 */

/** Keeps the network state current for as long as the repository lives. */
internal suspend fun RTCPMeetingsRepository.startRepository() = observeNetworkAvailability()

/**
 * A null data skips the send and the function returns null. Otherwise it returns the result of
 * sendConferenceAnswerIceCandidates, and mode tells the sender which connection the answer belongs
 * to.
 */
internal suspend fun RTCPMeetingsRepository.setAnswerSdpAudio(mode: MeetingConnectionMode, data: SetAnswerData?) =
    data?.let { sendConferenceAnswerIceCandidates(mode, it) }

internal suspend fun RTCPMeetingsRepository.setAnswerSdpVideo(mode: MeetingConnectionMode, data: SetAnswerData?) =
    data?.let { sendConferenceAnswerIceCandidates(mode, it) }

/**
 * Also goes through sendConferenceAnswerIceCandidates, so audio, video and data channel answers
 * share one path and differ only by mode.
 */
internal suspend fun RTCPMeetingsRepository.setAnswerSdpDataChannel(mode: MeetingConnectionMode, data: SetAnswerData?) =
    data?.let { sendConferenceAnswerIceCandidates(mode, it) }

/**
 * Screen share has its own sender, which takes no mode; null data again means no call.
 */
internal suspend fun RTCPMeetingsRepository.setAnswerSdpScreenShare(data: SetAnswerData?) =
    data?.let { sendScreenShareAnswerIceCandidates(it) }

/**
 * Remote ICE for audio and video shares sendRemoteIceCandidates, with mode naming the connection;
 * null data sends nothing.
 */
internal suspend fun RTCPMeetingsRepository.setRemoteIceAudio(mode: MeetingConnectionMode, data: SetAnswerData?) =
    data?.let { sendRemoteIceCandidates(mode, it) }

internal suspend fun RTCPMeetingsRepository.setRemoteIceVideo(mode: MeetingConnectionMode, data: SetAnswerData?) =
    data?.let { sendRemoteIceCandidates(mode, it) }

/**
 * Screen share ICE goes to its own sender; a null data is skipped.
 */
internal suspend fun RTCPMeetingsRepository.setRemoteIceScreenShare(data: SetAnswerData?) =
    data?.let { sendRemoteScreenShareIceCandidates(it) }

internal suspend fun RTCPMeetingsRepository.createAudioTrackOnMain(forceInitAudioManager: Boolean) =
    createAudioTrackLambda(forceInitAudioManager, this)

/**
 * The block is built with this repository and the stream details, then invoked with the
 * repository's coroutineScope.
 */
internal suspend fun RTCPMeetingsRepository.startAudioDownStreamConnectionJob(
    sdp: String, iceCandidates: List<IceCandidate>, streamIds: List<String>,
) = AudioDownStreamConnectionBlock(this, sdp, iceCandidates, streamIds).invoke(coroutineScope)

internal suspend fun RTCPMeetingsRepository.startAudioUpStreamConnectionOnIo(fromOffer: Boolean) {
    AudioUpStreamStarter(this, fromOffer).invoke()
}

internal suspend fun RTCPMeetingsRepository.startDataChannelConnectionJob() = startDataChannelAndCollect()

/**
 * The arguments are reordered here: the callee takes sdp before iceCandidates and takes the
 * sharer's id last.
 */
internal suspend fun RTCPMeetingsRepository.startScreenShareDownStreamConnectionOnIo(
    screenShareUserId: String, iceCandidates: List<IceCandidate>, sdp: String,
) = screenShareDownStreamConnection(coroutineScope, sdp, iceCandidates, screenShareUserId)

internal suspend fun RTCPMeetingsRepository.startVideoDownStreamConnectionJob(
    sdp: String, iceCandidates: List<IceCandidate>, streamIds: List<String>,
) = startVideoDownStreamConnectionBody(this, coroutineScope, sdp, iceCandidates, streamIds)

internal suspend fun RTCPMeetingsRepository.startVideoUpStreamConnectionOnIo(fromOffer: Boolean) {
    startVideoUpStreamConnectionBody(this, fromOffer)
}

/**
 * A failed approval throws RTCPMeetingsClientException through orThrow; on success the function
 * returns Unit.
 */
internal suspend fun RTCPMeetingsRepository.approveAllJoinRequestOnIo(conferenceId: String) =
    approveAllJoinRequestAndClear(conferenceId).orThrow()

internal suspend fun RTCPMeetingsRepository.approveJoinRequestOnIo(conferenceId: String, userId: String) =
    approveJoinRequestAndClear(conferenceId, userId).orThrow()

internal suspend fun RTCPMeetingsRepository.rejectJoinRequestOnIo(conferenceId: String, userId: String) =
    rejectJoinRequestAndMark(conferenceId, userId).orThrow()

/**
 * Returns whatever assignPrimaryAdminAndReport returns, with no orThrow, so a failure is not
 * turned into an exception here.
 */
internal suspend fun RTCPMeetingsRepository.assignPrimaryAdminOnIo(userId: String) = assignPrimaryAdminAndReport(userId)

internal suspend fun RTCPMeetingsRepository.assignSecondaryAdminOnIo(userId: String) = assignSecondaryAdminAndReport(userId)

internal suspend fun RTCPMeetingsRepository.bringToSpotlightOnIo(userId: String) = bringToSpotlightLambda(this, userId)

/**
 * conferenceId is read with !!, so this throws NullPointerException when no conference id is set;
 * a failed server reply throws through orThrow.
 */
internal suspend fun RTCPMeetingsRepository.removeFromSpotlightOnIo(userId: String) =
    remoteDataSource.removeFromSpotlight(inMemoryDataSource.conferenceId!!, userId).orThrow()

internal suspend fun RTCPMeetingsRepository.removeSecondaryAdminOnIo(userId: String) =
    remoteDataSource.removeCoHost(inMemoryDataSource.conferenceId!!, userId).orThrow()

internal suspend fun RTCPMeetingsRepository.restrictOrUnRestrictEnableAudioOnIo(restrict: Boolean) {
    remoteDataSource.restrictOrUnRestrictUnMute(inMemoryDataSource.conferenceId!!, restrict).orThrow()
    // Reached only when the server call above succeeded, since orThrow throws on failure, so the
    // local restricted state never changes ahead of the server.
    inMemoryDataSource.updateEnableAudioRestrictedState(restrict)
}

internal suspend fun RTCPMeetingsRepository.disableAudioAllOrAskEnableAudioAllOnIo(disable: Boolean, restrictEnableAudio: Boolean?) {
    disableAudioAllOrAskEnableAudioAllLambda(this, disable, restrictEnableAudio)
}

internal suspend fun RTCPMeetingsRepository.disableAudioOrAskEnableAudioOnIo(userId: String, disable: Boolean, restrictEnableAudio: Boolean?) =
    disableAudioOrAskEnableAudioLambda(this, userId, disable, restrictEnableAudio).orThrow()

internal suspend fun RTCPMeetingsRepository.disposeOnMain() = disposeLambda()

/** Lets go of the client once the meeting has ended. */
internal suspend fun RTCPMeetingsRepository.disposeConnectedJob() {
    // collect suspends for as long as isMeetingEnded keeps emitting and hands each value to the
    // shared dispose collector.
    inMemoryDataSource.isMeetingEnded.collect(RTCPMeetingsRepositoryDisposeCollector)
}

internal suspend fun RTCPMeetingsRepository.videoStatusFlow(collector: FlowCollector<Boolean>) =
    VideoStatusEmitter(this)(collector)

internal suspend fun RTCPMeetingsRepository.enableAudioRestrictedMemberIdsFlow(collector: FlowCollector<List<String>>) {
    val result = localDataSource.getEnableAudioRestrictedParticipantsIds(inMemoryDataSource.conferenceId!!)
    // When the query fails, data is null and nothing is emitted, so the collector gets no value
    // and no error is raised.
    result.data?.let { collector.emitAll(it) }
}

/**
 * The tokens are sent into the caller's ProducerScope, built from the given ids, keys and
 * custom-domain flag.
 */
internal suspend fun RTCPMeetingsRepository.clientTokenFlow(
    scope: ProducerScope<String>, userId: String, callKey: String, clientOTP: String, accessKey: String, isCustomDomain: Boolean,
) = produceClientToken(scope, userId, callKey, clientOTP, accessKey, isCustomDomain)

internal suspend fun RTCPMeetingsRepository.startMeetingOnIo(meetingTitle: String, audioOnly: Boolean, displayName: String) =
    startMeetingRegistration(meetingTitle, audioOnly, displayName)

internal suspend fun RTCPMeetingsRepository.startMeetingAPIOnIo(audioOnly: Boolean, meetingTitle: String, displayName: String) =
    startMeetingApiRequest(audioOnly, meetingTitle, displayName)

/**
 * A null display name is sent as an empty string, here and in the join request below.
 */
internal suspend fun RTCPMeetingsRepository.joinMeetingAPIOnIo(audioOnly: Boolean, displayName: String?) =
    joinMeetingApiRequest(this, audioOnly, displayName ?: "")

internal suspend fun RTCPMeetingsRepository.meetingJoinRequestAPIOnIo(audioOnly: Boolean, displayName: String?) =
    MeetingJoinRequestLambda(this, audioOnly, displayName ?: "").invoke()

internal suspend fun RTCPMeetingsRepository.updateAudioStatusOnIo(enabled: Boolean) = updateAudioStatusMicBlock(enabled)

internal suspend fun RTCPMeetingsRepository.updateAudioStatusConnectedOnIo(enabled: Boolean) {
    updateAudioStatusSendBlock(enabled)
}

internal suspend fun RTCPMeetingsRepository.updateVideoStatusOnIo(enabled: Boolean) = updateVideoStatusBlock(enabled)

/** The current member, with the local camera's video attached. */
internal fun RTCPMeetingsRepository.getCurrentMemberFlow(members: Flow<RTCPMeetingsMember?>) =
    members.map { member -> member?.apply { meetingVideo = mediaConnectionDataSource.getLocalMeetingVideo() } }

/**
 * A null member flow is replaced by flowOf(null), so ScreenShareMemberFlow always gets a flow, in
 * that case one that emits a single null.
 */
internal fun RTCPMeetingsRepository.getScreenShareFlow(member: Flow<RTCPMeetingsMember?>?) =
    ScreenShareMemberFlow(member ?: flowOf(null), this)

/**
 * A suspend function object that updates whether the user is in the meeting from a user-in
 * response. It can be passed wherever a suspend (CoroutineScope) -> Unit is expected.
 */
internal class ShowInviteMessageUpdater(
    private val available: Boolean,
    private val response: HandleUserInResponse,
    private val repository: RTCPMeetingsRepository,
) : suspend (CoroutineScope) -> Unit {
    // The scope it is called with is not used; the update goes straight through the repository.
    override suspend fun invoke(scope: CoroutineScope) = repository.updateUserInMeeting(available, response)
}

/**
 * These three wrappers each put one media-data message in an action object and run it at once;
 * audioMessageUpdate takes its two arguments in the reverse order.
 */
internal suspend fun offerDataChannel(repository: RTCPMeetingsRepository, data: RTCPMeetingsMediaData) =
    SendOfferSdpAction(repository, data).run()

internal suspend fun videoMessageUpdate(repository: RTCPMeetingsRepository, data: RTCPMeetingsMediaData) =
    UpdateStageParticipantsAction(repository, data).run()

internal suspend fun audioMessageUpdate(data: RTCPMeetingsMediaData, repository: RTCPMeetingsRepository) =
    UpdateSpeakingAction(data, repository).run()

/** A failed server reply becomes the exception the caller's result carries. */
private fun <T> RTCPMeetingsResponse<T>.orThrow() {
    // Does nothing on success. On failure it logs the error's message and cause, then throws.
    if (!isSuccess) {
        Log.e(message = error?.data?.message, throwable = error?.cause)
        // When the error or its message is null, the exception carries "Request failed"; the cause
        // may be null.
        throw com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException(error?.data?.message ?: "Request failed", error?.cause)
    }
}
