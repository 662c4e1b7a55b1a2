/*
 * Acts as the meetings client's single repository, wiring five collaborators: an in-memory state
 * holder, a local database source, a remote API source, an optional WMS polling client and a
 * media-connection source. Callers get results through BaseRTCPMeetingsRepository. Most public
 * methods wrap their work in runCatching or try/catch and convert it to RTCPMeetingsClientResult,
 * so failures come back as error values instead of being thrown. The real work sits in helpers
 * ending in OnIo or Job. These run on ioDispatcher either inline through withContext, where the
 * caller waits, or launched on coroutineScope, where the call returns before the work runs. Many
 * methods read conferenceId, configurations and meetingsState from inMemoryDataSource, so those
 * must be set first, and wmsPollingClient must be created by initWMSPollingClient before joining.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcp_core.connection.IceCandidate
import com.zoho.rtcp_core.connection.WebRtc
import com.zoho.rtcp_core.rtcp.VideoCaptureSpec
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.data.local.DatabaseDriverFactory
import com.zoho.rtcplatform.meetingsclient.data.local.MeetingsLocalDataSource
import com.zoho.rtcplatform.meetingsclient.data.local.RTCPMeetingsInMemoryDataSource
import com.zoho.rtcplatform.meetingsclient.data.remote.MeetingsAPIDataSource
import com.zoho.rtcplatform.meetingsclient.data.remote.MeetingsAPIHandler
import com.zoho.rtcplatform.meetingsclient.data.remote.mappers.toDomainEntity
import com.zoho.rtcplatform.meetingsclient.data.wms.WMSPollingClient
import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResultInternal
import com.zoho.rtcplatform.meetingsclient.domain.entities.CameraFace
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingRequest
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsState
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingsMediaConnectionDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.emitAll
import io.ktor.util.date.getTimeMillis

/**
 * baseUrl goes to both the in-memory source and the API handler, while userAgent and packageName
 * are used only by the API handler; no constructor argument is stored as a field.
 */
internal class RTCPMeetingsRepository(
    baseUrl: String,
    userAgent: String,
    packageName: String
) : BaseRTCPMeetingsRepository {
    /**
     * Despite its name, this is a parallelism-limited view of Dispatchers.Default, not
     * Dispatchers.IO. The same dispatcher is handed to the local, remote and media data sources
     * and the WMS client, and it is used by every withContext and launch in this class.
     */
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(100)
    /**
     * The SupervisorJob means a failing launched child does not cancel its siblings or the scope,
     * so one broken follow-up job leaves later launches from this class working.
     */
    internal val coroutineScope = CoroutineScope(ioDispatcher + SupervisorJob())

    /**
     * Holds the mutable session state that nearly every method reads: conference id,
     * configurations, meetings state, client access token and the observable flags exposed by the
     * getters below.
     */
    internal val inMemoryDataSource = RTCPMeetingsInMemoryDataSource(baseUrl)
    /**
     * Database-backed store of members, join requests and spotlight members; its queries return
     * flows that the observable getters hand out, and dispose clears its tables.
     */
    internal val localDataSource = MeetingsLocalDataSource(
        databaseDriverFactory = DatabaseDriverFactory(),
        dispatcher = ioDispatcher,
        getTimeMillis = ::getTimeMillis
    )
    /**
     * The token is passed as a lambda, so each request reads the current clientAccessToken from
     * the in-memory source, and a token stored after construction is still used.
     */
    internal val remoteDataSource = MeetingsAPIDataSource(
        meetingsAPIHandler = MeetingsAPIHandler(
            baseUrl = baseUrl,
            userAgent = userAgent,
            packageName = packageName,
            getTimeMillis = ::getTimeMillis,
            getClientAccessToken = { inMemoryDataSource.clientAccessToken }
        ),
        dispatcher = ioDispatcher
    )

    /**
     * Stays null until initWMSPollingClient runs; joinMeeting and requestToJoinMeeting then return
     * an error, while dispose and endMeeting use safe calls or force-unwraps on its session id.
     */
    internal var wmsPollingClient: WMSPollingClient? = null

    /**
     * Gets its own CoroutineScope with a separate Job, not coroutineScope above, so cancelling one
     * scope leaves the other's jobs running.
     */
    internal val mediaConnectionDataSource = RTCPMeetingsMediaConnectionDataSource(
        coroutineScope = CoroutineScope(ioDispatcher),
        ioDispatcher = ioDispatcher,
        getTimeMillis = ::getTimeMillis
    )

    /**
     * startRepository is launched rather than awaited, so the constructor returns before it
     * finishes, and nothing here orders it against the first method a caller invokes.
     */
    init {
        coroutineScope.launch(ioDispatcher) {
            startRepository()
        }
    }

    /**
     * SET ANSWER SDP ---
     * ---
     */
    internal suspend fun setAnswerSDP(
        mode: MeetingConnectionMode, sdp: String,
        iceCandidates: List<IceCandidate>
    ): RTCPMeetingsClientResult<Unit> {
        // The answer SDP is applied inline; only the follow-up step is launched, and this method
        // returns before that step runs. The result reflects only exceptions thrown here. An
        // unsuccessful res from the data source comes back as an error, while a failure inside the
        // launched follow-up still comes back as success.
        return runCatching<Unit> {
            // Each mode pairs a data-source call with its own follow-up helper; only the
            // SCREEN_SHARE follow-up is called without the mode. Any mode not listed here falls
            // into else and returns success without doing anything.
            when (mode) {
                MeetingConnectionMode.AUDIO -> {
                    mediaConnectionDataSource.setAudioAnswerSDP(sdp, iceCandidates).let { res ->
                        if (res.isSuccess) {
                            // The data is taken out of res before launching, so the follow-up job
                            // works on this value even if the data source changes later.
                            val data = res.data
                            coroutineScope.launch (ioDispatcher){
                                setAnswerSdpAudio(mode, data)
                            }
                        } else throw (res.error as RTCPMeetingsClientResult.Error).toRTCPMeetingsClientException()
                    }
                }

                MeetingConnectionMode.VIDEO -> {
                    mediaConnectionDataSource.setVideoAnswerSDP(sdp, iceCandidates).let { res ->
                        if (res.isSuccess) {
                            val data = res.data
                            coroutineScope.launch(ioDispatcher) {
                                setAnswerSdpVideo(mode, data)
                            }
                        } else throw (res.error as RTCPMeetingsClientResult.Error).toRTCPMeetingsClientException()
                    }
                }

                MeetingConnectionMode.SCREEN_SHARE -> {
                    mediaConnectionDataSource.setScreenShareAnswerSDP(sdp, iceCandidates)
                        .let { res ->
                            if (res.isSuccess) {
                                val data = res.data
                                coroutineScope.launch(ioDispatcher) {
                                    setAnswerSdpScreenShare(data)
                                }
                            } else throw (res.error as RTCPMeetingsClientResult.Error).toRTCPMeetingsClientException()
                        }
                }

                MeetingConnectionMode.DATA_CHANNEL -> {
                    mediaConnectionDataSource.setDataChannelAnswerSDP(sdp, iceCandidates).let { res ->
                        if (res.isSuccess) {
                            val data = res.data
                            coroutineScope.launch(ioDispatcher) {
                                setAnswerSdpDataChannel(mode, data)
                            }
                        } else throw (res.error as RTCPMeetingsClientResult.Error).toRTCPMeetingsClientException()
                    }
                }

                else -> {} // do nothing
            }
        }.toRTCPMeetingsClientResult()
    }

    /**
     * SET REMOTE ICE CANDIDATE ---
     * ---
     */
    internal suspend fun setRemoteIceCandidates(mode: MeetingConnectionMode): RTCPMeetingsClientResult<Unit> {
        // An unsuccessful res from the data source is silently skipped here, unlike setAnswerSDP,
        // so the result is success unless something throws. DATA_CHANNEL has no branch and falls
        // into else.
        return runCatching {
            when (mode) {
                MeetingConnectionMode.AUDIO -> {
                    // Audio
                    mediaConnectionDataSource.setAudioRemoteIceCandidates().let { res ->
                        if (res.isSuccess) {
                            val data = res.data
                            // The follow-up is launched, so this method returns before
                            // setRemoteIceAudio runs, and failures inside it never reach the
                            // returned result.
                            coroutineScope.launch(ioDispatcher) {
                                setRemoteIceAudio(mode, data)
                            }
                        }
                    }
                }

                MeetingConnectionMode.VIDEO -> {
                    // Video
                    mediaConnectionDataSource.setVideoRemoteIceCandidates().let { res ->
                        if (res.isSuccess) {
                            val data = res.data
                            coroutineScope.launch(ioDispatcher) {
                                setRemoteIceVideo(mode, data)
                            }
                        }
                    }
                }

                MeetingConnectionMode.SCREEN_SHARE -> {
                    // Screen Share
                    mediaConnectionDataSource.setScreenShareRemoteIceCandidates().let { res ->
                        if (res.isSuccess) {
                            val data = res.data
                            coroutineScope.launch(ioDispatcher) {
                                setRemoteIceScreenShare(data)
                            }
                        }
                    }
                }

                else -> {} // do nothing
            }
        }.toRTCPMeetingsClientResult()
    }

    override suspend fun createAudioTrack(
        useGetUserMediaForAudio: Boolean,
        allMuted : Boolean
    ): RTCPMeetingsClientResult<Unit> {
        return runCatching {

            // When either flag is set, createAudioTrackOnMain runs on the main thread first and
            // the call waits for it, with allMuted passed through. The data-source track creation
            // below runs in every case.
            if (useGetUserMediaForAudio || allMuted) {
                withContext(Dispatchers.Main) {
                    createAudioTrackOnMain(allMuted)
                }
            }

            // A failure to create the track is returned to the caller; a created track starts the
            // upstream.
            mediaConnectionDataSource.createAudioTrack().let { res ->
                if (res.isSuccess) {
                    // The upstream starts only if the meeting is already CONNECTED; otherwise the
                    // track is created and nothing is sent yet. The upstream call's own result is
                    // not checked here.
                    if (inMemoryDataSource.meetingsState == RTCPMeetingsState.CONNECTED) {
                        startAudioUpStreamConnection()
                    }
                } else throw (res.error as RTCPMeetingsClientResult.Error).toRTCPMeetingsClientException()
            }
        }.toRTCPMeetingsClientResult()
    }

    /**
     * Joining needs a WMS session id. If one already exists the join API is called directly;
     * otherwise a session is registered first and the join happens only if registration succeeded.
     * A null client, or a null registration result, throws and is returned as an error.
     */
    override suspend fun joinMeeting(muted: Boolean, captchaResult: String?): RTCPMeetingsClientResult<Unit> {
        return try {
            val sId = wmsPollingClient?.wmsRegisterDetails?.sId
            if (sId != null) {
                joinMeetingAPI(muted, captchaResult)
            } else {
                wmsPollingClient?.registerWMSSession()?.let {
                    if (it.isSuccess) {
                        joinMeetingAPI(muted, captchaResult)
                    } else throw (it.error as RTCPMeetingsClientResult.Error).toRTCPMeetingsClientException()
                } ?: throw RTCPMeetingsClientException("wmsPollingClient is null")
            }
        } catch (e: Throwable) {
            Result.failure<Unit>(e).toRTCPMeetingsClientResult()
        }
    }

    /**
     * Follows the same session-first sequence as joinMeeting but calls the join-request API. A
     * missing client or failed registration comes back as an error without any request being sent.
     */
    override suspend fun requestToJoinMeeting(muted: Boolean, captchaResult: String?): RTCPMeetingsClientResult<Unit> {
        return try {
            val sId = wmsPollingClient?.wmsRegisterDetails?.sId
            if (sId != null) {
                meetingJoinRequestAPI(muted, captchaResult)
            } else {
                wmsPollingClient?.registerWMSSession()?.let {
                    if (it.isSuccess) {
                        meetingJoinRequestAPI(muted, captchaResult)
                    } else throw (it.error as RTCPMeetingsClientResult.Error).toRTCPMeetingsClientException()
                } ?: throw RTCPMeetingsClientException("wmsPollingClient is null")
            }
        } catch (e: Throwable) {
            Result.failure<Unit>(e).toRTCPMeetingsClientResult()
        }
    }

    override suspend fun createVideoTrack(videoCaptureSpec: VideoCaptureSpec): RTCPMeetingsClientResult<RTCPMeetingVideo?> {
       return try {
            // The data source result is returned unchanged. The upstream starts only if the track
            // was created while CONNECTED.
            mediaConnectionDataSource.createVideoTrack(videoCaptureSpec).also {
                // Only a successful track creation can start the upstream. The upstream result is
                // discarded, and the data-source result is returned as it was.
                if (it.isSuccess) {
                    if (inMemoryDataSource.meetingsState == RTCPMeetingsState.CONNECTED) {
                        startVideoUpStreamConnection()
                    }
                }
            }
        } catch (e: Throwable) {
            Result.failure<RTCPMeetingVideo>(e).toRTCPMeetingsClientResult()
        }
    }

    /**
     * The data source reports true for the front camera, and the result maps that to CameraFace.
     * The mirror state is also updated, so a flip to the front turns mirroring on and a flip to
     * the back turns it off. A null data value stays null and leaves the mirror untouched.
     */
    override suspend fun flipCamera(): RTCPMeetingsClientResult<CameraFace?> {
        return mediaConnectionDataSource.flipCamera().let { res ->
            if (res.isSuccess) {
                return@let res.copy(
                    data = res.data?.let { isFrontCamera ->
                        if (isFrontCamera) {
                            mediaConnectionDataSource.updateMirrorLocalVideoState(
                                true
                            )
                            CameraFace.FRONT
                        } else {
                            mediaConnectionDataSource.updateMirrorLocalVideoState(
                                false
                            )
                            CameraFace.BACK
                        }
                    }
                )
            }
            // On failure the original result is returned with its error, recast to the CameraFace
            // type; the cast is unchecked and relies on the generic type being erased.
            @Suppress("UNCHECKED_CAST")
            res as RTCPMeetingsClientResult<CameraFace?>
        }
    }

    /**
     * Both force-unwraps require conferenceId and userId to be set. Nothing here catches, so a
     * missing value throws to the caller instead of returning an error result.
     */
    override fun getCurrentMemberObservable(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
        return localDataSource.getSingleUserTypeMember(
            conferenceId = inMemoryDataSource.conferenceId!!,
            memberId = inMemoryDataSource.configurations?.userId!!
        ).let { res ->

            if (res.isSuccess) {
                @Suppress("UNCHECKED_CAST")
                val data = res.data as Flow<RTCPMeetingsMember?>
                // On success the raw member flow is passed through getCurrentMemberFlow, and that
                // flow replaces the data; an error result is returned unchanged.
                return@let res.copy(data = getCurrentMemberFlow(data))
            }

            return@let res
        }
    }

    /**
     * The returned Boolean is the meeting's isActive flag. The details are converted for every
     * success, but they are written to the memory cache only when the meeting is active, so an
     * inactive meeting returns success(false) and leaves the cache as it was.
     */
    override suspend fun getMeetingDetails(): RTCPMeetingsClientResult<Boolean> {
        return try {
            // Trigger getMeetingDetails()
            val res = remoteDataSource.getMeetingDetails(
                conferenceId = inMemoryDataSource.conferenceId!!
            ).toRTCPMeetingsClientResultInternal()

            // Update memory cache and return meetingExistAndIsActive
            if (res.isSuccess) {
                // The force-unwrap assumes a successful response always carries data; a null here
                // throws and the catch below turns it into an error result.
                res.data!!.also { data ->

                    // data details convert to domain entity
                    val details = data.toDomainEntity()

                    // Update to memory cache
                    if (data.isActive) {
                        inMemoryDataSource.updateMeetingDetails(details)
                    }
                }.isActive.let { meetingExistAndIsActive ->   // return meetingExistAndIsActive
                    return@let res.copy(data = meetingExistAndIsActive)
                }
            } else {
                @Suppress("UNCHECKED_CAST")
                res as RTCPMeetingsClientResult<Boolean>
            }

        } catch (e: Throwable) {
            Result.failure<Boolean>(e).toRTCPMeetingsClientResult()
        }
    }

    /**
     * The screen-share flow may itself be null, and it is passed to getScreenShareFlow in that
     * form. The conferenceId force-unwrap is not caught here.
     */
    override fun getScreenShare(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
        return localDataSource.getScreenShare(
            conferenceId = inMemoryDataSource.conferenceId!!
        ).let { res ->

            // Get screen share
            if (res.isSuccess) {
                @Suppress("UNCHECKED_CAST")
                val data = res.data as Flow<RTCPMeetingsMember?>?
                return@let res.copy(data = getScreenShareFlow(data))
            }
            return@let res
        }
    }

    /**
     * Builds a new WMS client from the current user id, failing with an error result when it is
     * missing. nextUrl is passed on as isCustomDomain. The access token is read once here as a
     * value, while network availability is read through a lambda on each call.
     */
    internal fun initWMSPollingClient(nextUrl: Boolean): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            wmsPollingClient = WMSPollingClient(
                userId = inMemoryDataSource.configurations?.userId
                    ?: throw RTCPMeetingsClientException("User id is missing!"),
                dispatcher = ioDispatcher,
                protocol = WmsHandler(this),
                token = inMemoryDataSource.clientAccessToken,
                isCustomDomain = nextUrl,
                onNetworkAvailable = { inMemoryDataSource.isNetworkAvailable.value }
            )
        }.toRTCPMeetingsClientResult()
    }

    /**
     * Moves the join call onto ioDispatcher and waits for it; any throw inside joinMeetingAPIOnIo
     * is returned as an error result.
     */
    internal suspend fun joinMeetingAPI(muted: Boolean, captchaResult: String?): RTCPMeetingsClientResult<Unit> {
        return try {
            withContext(ioDispatcher) {
                joinMeetingAPIOnIo(muted, captchaResult)
            }
        } catch (e: Throwable) {
            Result.failure<Unit>(e).toRTCPMeetingsClientResult()
        }
    }

    /**
     * Works like joinMeetingAPI for the join-request path, waiting for meetingJoinRequestAPIOnIo
     * on ioDispatcher.
     */
    internal suspend fun meetingJoinRequestAPI(muted: Boolean, captchaResult: String?): RTCPMeetingsClientResult<Unit> {
        return try {
            withContext(ioDispatcher) {
                meetingJoinRequestAPIOnIo(muted, captchaResult)
            }
        } catch (e: Throwable) {
            Result.failure<Unit>(e).toRTCPMeetingsClientResult()
        }
    }

    /**
     * SDP ---
     * ---
     */
    internal suspend fun startAudioDownStreamConnection(
        sdp: String,
        iceCandidates: List<IceCandidate>,
        producerInfoList: List<String>
    ): RTCPMeetingsClientResult<Unit> {
        // Only the launch is guarded, so success is returned as soon as the job is scheduled, and
        // errors inside startAudioDownStreamConnectionJob never reach the caller.
        return runCatching<Unit> {
            coroutineScope.launch(ioDispatcher) {
                startAudioDownStreamConnectionJob(
                    sdp, iceCandidates, producerInfoList
                )
            }
        }.toRTCPMeetingsClientResult()
    }

    internal suspend fun startAudioUpStreamConnection(mute: Boolean = false): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            // When audio permission is still needed, this returns success without starting
            // anything. Otherwise the caller waits for the upstream on ioDispatcher, with mute
            // defaulting to false.
            if (!PermissionsUtil.needAudioPermission()) {
                withContext(ioDispatcher) { startAudioUpStreamConnectionOnIo(mute) }
            }
        }.toRTCPMeetingsClientResult()
    }

    internal suspend fun startDataChannelConnection(): RTCPMeetingsClientResult<Unit> {
        // Works fire-and-forget like the audio downstream: the returned success means only that
        // the data-channel job was launched.
        return runCatching<Unit> {
            coroutineScope.launch(ioDispatcher) {
                startDataChannelConnectionJob()
            }
        }.toRTCPMeetingsClientResult()
    }

    internal suspend fun startScreenShareDownStreamConnection(
        sdp: String,
        producerId: String,
        iceCandidates: List<IceCandidate>
    ): RTCPMeetingsClientResult<Unit> {
        // Unlike the audio and video downstreams, this runs inline, so the caller waits and sees
        // its errors. The helper takes producerId, iceCandidates and sdp in that order, which
        // differs from this method's parameter order.
        return runCatching {
            withContext(ioDispatcher) {
                startScreenShareDownStreamConnectionOnIo(producerId, iceCandidates, sdp)
            }
        }.toRTCPMeetingsClientResult()
    }

    internal suspend fun startVideoDownStreamConnection(
        sdp: String,
        iceCandidates: List<IceCandidate>,
        producerInfoList: List<String>
    ): RTCPMeetingsClientResult<Unit> {
        // Launched like the audio downstream; the result reports only that the job was scheduled,
        // not whether the video downstream connected.
        return runCatching<Unit> {
            coroutineScope.launch(ioDispatcher) {
                startVideoDownStreamConnectionJob(
                    sdp, iceCandidates, producerInfoList
                )
            }
        }.toRTCPMeetingsClientResult()
    }

    internal suspend fun startVideoUpStreamConnection(mute: Boolean = false): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            // Returns success without acting when video permission is still needed; otherwise
            // waits for the upstream on ioDispatcher.
            if (!PermissionsUtil.needVideoPermission()) {
                withContext(ioDispatcher) { startVideoUpStreamConnectionOnIo(mute) }
            }
        }.toRTCPMeetingsClientResult()
    }

    override suspend fun approveAllJoinRequest(): RTCPMeetingsClientResult<Unit> {
        return runCatching<Unit> {
            // The configurations permission check comes first, so a disallowed user gets this
            // error even when no conference id is set; a null configurations also counts as not
            // allowed.
            if (inMemoryDataSource.configurations?.isApproveRejectJoinRequestActionAllowed() != true) {
                throw RTCPMeetingsClientException("You are not allowed to approve.")
            }

            // With a conference id present, the approval runs inline on ioDispatcher; a null id is
            // turned into an error by the elvis throw.
            inMemoryDataSource.conferenceId?.let { conferenceId ->
                withContext(ioDispatcher) {
                    approveAllJoinRequestOnIo(conferenceId)
                }
            } ?: throw RTCPMeetingsClientException("Conference Id is Null")
        }.toRTCPMeetingsClientResult()
    }

    override suspend fun approveJoinRequest(userId: String): RTCPMeetingsClientResult<Unit> {
        return runCatching<Unit> {
            if (inMemoryDataSource.configurations?.isApproveRejectJoinRequestActionAllowed() != true) {
                throw RTCPMeetingsClientException("You are not allowed to approve.")
            }

            // Follows the same checks as approveAllJoinRequest, in the same order, but for a
            // single user id.
            inMemoryDataSource.conferenceId?.let { conferenceId ->
                withContext(ioDispatcher) {
                    approveJoinRequestOnIo(conferenceId, userId)
                }
            } ?: throw RTCPMeetingsClientException("Conference Id is Null")
        }.toRTCPMeetingsClientResult()
    }

    override suspend fun assignPrimaryAdmin(userId: String): RTCPMeetingsClientResult<Unit> {
        return runCatching {

            // No permission check is made in this method before assigning; the call waits for
            // assignPrimaryAdminOnIo on ioDispatcher.
            withContext(ioDispatcher) {
                assignPrimaryAdminOnIo(userId)
            }
        }.toRTCPMeetingsClientResult()
    }

    override suspend fun assignSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit> {
        return runCatching {

            // Runs inline on ioDispatcher with no local permission check, like assignPrimaryAdmin.
            withContext(ioDispatcher) {
                assignSecondaryAdminOnIo(userId)
            }

        }.toRTCPMeetingsClientResult()
    }

    override suspend fun bringToSpotlight(userId: String): RTCPMeetingsClientResult<Unit> {
        return runCatching {

            // Waits for the spotlight change on ioDispatcher; errors come back as an error result.
            withContext(ioDispatcher) {
                bringToSpotlightOnIo(userId)
            }

        }.toRTCPMeetingsClientResult()
    }

    override suspend fun disableAudioAllOrAskEnableAudioAll(
        disableAudioAll: Boolean,
        askEnable: Boolean?
    ): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            // Requires the mute/un-mute-all permission; a null configurations fails this check as
            // well.
            if (inMemoryDataSource.configurations?.isMuteUnMuteAllActionAllowed() != true) {
                throw RTCPMeetingsClientException("You are not allowed to mute/un-mute all.")
            }

            withContext(ioDispatcher) {
                disableAudioAllOrAskEnableAudioAllOnIo(disableAudioAll, askEnable)
            }

        }.toRTCPMeetingsClientResult()
    }

    override suspend fun disableAudioOrAskEnableAudio(
        disableAudio: Boolean,
        userId: String,
        askEnable: Boolean?
    ): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            // The single-user variant uses the same mute-all permission. The helper takes userId
            // before disableAudio, which is a different order from this method's parameters.
            if (inMemoryDataSource.configurations?.isMuteUnMuteAllActionAllowed() != true) {
                throw RTCPMeetingsClientException("You are not allowed to mute/un-mute user.")
            }

            withContext(ioDispatcher) {
                disableAudioOrAskEnableAudioOnIo(userId, disableAudio, askEnable)
            }

        }.toRTCPMeetingsClientResult()
    }

    override fun dismissExpiryBannerNotifierState(): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            // Clears the meeting duration banner through the in-memory source only; no request is
            // made.
            inMemoryDataSource.dismissMeetingDurationNotifier()
        }.toRTCPMeetingsClientResult()
    }

    override fun dismissRecordingNotifierState(): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            // Dismissing is done by setting the recording notifier state to null, which the
            // notifier flow then emits.
            inMemoryDataSource.updateRecordingNotifierState(null)
        }.toRTCPMeetingsClientResult()
    }

    /**
     * Teardown runs in a fixed order. Local tables and WMS polling go first, then the media
     * connection and the global WebRtc state, and then the main-thread cleanup. Any throw stops
     * the remaining steps and is returned as an error.
     */
    override suspend fun dispose(): RTCPMeetingsClientResult<Unit> {
        return runCatching<Unit> {

            // Clear local meeting data
            localDataSource.clearMeetingMembers()
            localDataSource.clearAllRequests()
            localDataSource.clearSpotLightMembers()
            wmsPollingClient?.stopWMSPolling()

            // Release media connection
            mediaConnectionDataSource.dispose()

            WebRtc.dispose()

            // disposeOnMain is switched to the main thread, and the call waits for it before the
            // state check below.
            withContext(Dispatchers.Main) {
                disposeOnMain()
            }

            // When CONNECTED, disposeConnectedJob is launched on coroutineScope and this method
            // returns before it runs. In every other state the client-wide dispose runs inline.
            when (inMemoryDataSource.meetingsState) {
                RTCPMeetingsState.CONNECTED -> {
                    coroutineScope.launch {
                        disposeConnectedJob()
                    }
                }

                else -> {
                    RTCPMeetingsClient.dispose()
                }
            }
        }.toRTCPMeetingsClientResult()
    }

    /**
     * The local teardown marks the meeting ended, cancels every speaking timer and calls dispose,
     * whose own result is not checked.
     */
    override suspend fun endMeeting(
        endForAll: Boolean,
        captchaResult: String?
    ): RTCPMeetingsClientResult<Unit> {
        return runCatching<Unit> {
            // End for all
            if (endForAll) {
                inMemoryDataSource.updateMeetingEndedState(true)
                inMemoryDataSource.speakingTimerJobs.values.forEach { it.cancel() }
                dispose()
            } else {
                (if (inMemoryDataSource.configurations?.isEndActionAllowed() == true) {
                    captchaResult?.let {
                        remoteDataSource.leaveMeeting(
                            conferenceId = inMemoryDataSource.conferenceId!!,
                            sessionId = wmsPollingClient?.wmsRegisterDetails?.sId!!,
                            hostId = it
                        )
                    } ?: remoteDataSource.endMeeting(inMemoryDataSource.conferenceId!!)
                } else remoteDataSource.leaveMeeting(
                    conferenceId = inMemoryDataSource.conferenceId!!,
                    hostId = null,
                    sessionId = wmsPollingClient?.wmsRegisterDetails?.sId!!
                )).also { response ->
                    if (response.isSuccess) {
                        // Only a successful response triggers the local teardown; after a failed
                        // response the local state stays as it was.
                        inMemoryDataSource.updateMeetingEndedState(true)
                        inMemoryDataSource.speakingTimerJobs.values.forEach { it.cancel() }
                        dispose()
                    }
                }
            }
        }.toRTCPMeetingsClientResult()
    }

    override fun getActiveMeetingLoadingState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            // The getters from here on return an in-memory flow directly; runCatching only guards
            // reading the property.
            inMemoryDataSource.showLoaderInActiveMeeting
        }.toRTCPMeetingsClientResult()
    }

    override fun getAllAudioDisabledStatus(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.muteAll
        }.toRTCPMeetingsClientResult()
    }

    override fun getAudioStatus(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            // The flow is cold: audioStatusFlow is subscribed on ioDispatcher each time it is
            // collected. The catch rethrows, so upstream errors still reach the collector.
            flow {
                emitAll(audioStatusFlow())
            }.flowOn(ioDispatcher).catch {
                throw it
            }
        }.toRTCPMeetingsClientResult()
    }

    override fun getClientTokenAfterValidation(
        userId: String,
        callKey: String,
        clientOTP: String,
        accessKey: String,
        isSWAuthTokenAuth: Boolean
    ): RTCPMeetingsClientResult<Flow<String?>> {
        return runCatching {

            // callbackFlow requires its block to suspend in awaitClose before finishing, so that
            // must happen inside clientTokenFlow, which receives the producer scope to send tokens
            // into.
            callbackFlow {
                clientTokenFlow(
                    this,
                    userId,
                    callKey,
                    clientOTP,
                    accessKey,
                    isSWAuthTokenAuth
                )
            }.flowOn(ioDispatcher)
        }.toRTCPMeetingsClientResult()
    }

    override fun getEnableAudioRestrictedMemberIds(): RTCPMeetingsClientResult<Flow<List<String>>> {
        return runCatching {
            // The collector is passed to enableAudioRestrictedMemberIdsFlow, which does the
            // emitting. It runs on ioDispatcher once per collection.
            flow {
                enableAudioRestrictedMemberIdsFlow(this)
            }.flowOn(ioDispatcher)
        }.toRTCPMeetingsClientResult()
    }

    override fun getEnableAudioRestrictedStatus(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.enableAudioRestricted
        }.toRTCPMeetingsClientResult()
    }

    override fun getIsAudioDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.isAudioDownStreamReconnecting
        }.toRTCPMeetingsClientResult()
    }

    override fun getIsDataChannelReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.isDataChannelReconnecting
        }.toRTCPMeetingsClientResult()
    }

    override fun getIsMeetingEndedState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.isMeetingEnded
        }.toRTCPMeetingsClientResult()
    }

    override fun getIsNetworkAvailableState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.isNetworkAvailable
        }.toRTCPMeetingsClientResult()
    }

    override fun getIsRecordingState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.isRecording
        }.toRTCPMeetingsClientResult()
    }

    override fun getIsScreenShareDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.isScreenShareDownStreamReconnecting
        }.toRTCPMeetingsClientResult()
    }

    override fun getIsVideoDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.isVideoDownStreamReconnecting
        }.toRTCPMeetingsClientResult()
    }

    override fun getMeetingMembers(
        searchQuery: String,
        excludingStageMembers: Boolean
    ): RTCPMeetingsClientResult<Flow<Map<MemberRole, List<RTCPMeetingsMember>>?>> {
        return runCatching {
            // Filtering by searchQuery and by whether stage members are excluded happens in
            // emitMeetingMembers, once per collection on ioDispatcher.
            flow {
                emitMeetingMembers(excludingStageMembers, searchQuery, this)
            }.flowOn(ioDispatcher)
        }.toRTCPMeetingsClientResult()
    }

    override fun getMeetingStartTime(): RTCPMeetingsClientResult<Long?> {
        return runCatching {
            // This is a single read of the start time at call time, not an observable; a later
            // change needs a new call.
            inMemoryDataSource.startTime
        }.toRTCPMeetingsClientResult()
    }

    override fun getMeetingTitle(): RTCPMeetingsClientResult<Flow<String?>> {
        return runCatching {
            inMemoryDataSource.meetingTitle
        }.toRTCPMeetingsClientResult()
    }

    override fun getMeetingsMemberCount(excludingMemberRoleNone: Boolean): RTCPMeetingsClientResult<Flow<Int?>> {
        return runCatching {
            // The member count is produced by emitMeetingsMemberCount, with the role-none
            // exclusion passed through; it runs on ioDispatcher for each collector.
            flow {
                emitMeetingsMemberCount(excludingMemberRoleNone, this)
            }.flowOn(ioDispatcher)
        }.toRTCPMeetingsClientResult()
    }

    override fun getPrimaryAdminNameObservable(): RTCPMeetingsClientResult<Flow<String?>> {
        return runCatching {
            inMemoryDataSource.primaryAdminName
        }.toRTCPMeetingsClientResult()
    }

    override fun getRTCPMeetingsConfigurations(): RTCPMeetingsClientResult<RTCPMeetingsConfigurations?> {
        return runCatching {
            inMemoryDataSource.configurations
        }.toRTCPMeetingsClientResult()
    }

    override fun getRecordingNotifierState(): RTCPMeetingsClientResult<Flow<RecordingNotifierData?>> {
        return runCatching {
            inMemoryDataSource.showRecordingNotifier
        }.toRTCPMeetingsClientResult()
    }

    override fun getShowAllowEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.showAllowEnableAudioNotifier
        }.toRTCPMeetingsClientResult()
    }

    override fun getShowAskEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.showAskEnableAudioNotifier
        }.toRTCPMeetingsClientResult()
    }

    override fun getShowAssignedAsPrimaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.showAssignedAsPrimaryAdminNotifier
        }.toRTCPMeetingsClientResult()
    }

    override fun getShowAssignedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.showAssignedAsSecondaryAdminNotifier
        }.toRTCPMeetingsClientResult()
    }

    override fun getShowAudioDisabledNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.showMutedNotifier
        }.toRTCPMeetingsClientResult()
    }

    override fun getShowEnableAudioRestrictedNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            inMemoryDataSource.showEnableAudioRestrictedNotifier
        }.toRTCPMeetingsClientResult()
    }

    override fun getShowLimitExpiryBannerNotifierState(): RTCPMeetingsClientResult<Flow<ExpiryDurationRemainsData?>> {
        return runCatching {
            inMemoryDataSource.meetingDurationLimitNotifier
        }.toRTCPMeetingsClientResult()
    }

    override fun getShowRemovedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            inMemoryDataSource.showRemovedAsSecondaryAdminNotifier
        }.toRTCPMeetingsClientResult()
    }

    override fun getStageMembers(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>> {
        return runCatching {

            // A missing maxActiveSpeakerCount defaults to 7. A null data flow is replaced by one
            // emitting an empty list, so combine below still receives a first value and can emit.
            val listFlow = localDataSource.getStageMembers(
                conferenceId = inMemoryDataSource.conferenceId!!,
                maxActiveSpeakerCount = inMemoryDataSource.maxActiveSpeakerCount ?: 7
            ).let { result ->

                @Suppress("UNCHECKED_CAST")
                (result.data as Flow<List<RTCPMeetingsMember>?>?) ?: flowOf(emptyList())
            }

            // Uses the same null-to-empty fallback, so a missing spotlight query cannot stop the
            // combined flow from emitting. The force-unwrap sits inside runCatching, so a missing
            // conferenceId becomes an error result here.
            val spotLightListFlow = localDataSource.getSpotLightMembersList(
                conferenceId = inMemoryDataSource.conferenceId!!
            ).let { result ->

                @Suppress("UNCHECKED_CAST")
                (result.data as Flow<List<RTCPMeetingsMember>?>?) ?: flowOf(emptyList())
            }

            // combine emits only after each of the four sources has emitted once, then again on
            // every change. The spotlight list leads only when spotlight mode is on and the list
            // is non-empty; StageMembersCombiner fills up with the stage list and attaches videos.
            combine(
                inMemoryDataSource.isSpotLightModeEnabled,
                inMemoryDataSource.isSpeakersRestrictedInSpotLight,
                listFlow,
                spotLightListFlow
            ) { spotLightModeEnabled, speakersRestricted, list, spotLightList ->
                StageMembersCombiner(this@RTCPMeetingsRepository)(
                    spotLightModeEnabled && spotLightList?.isNotEmpty() == true, speakersRestricted, list ?: emptyList(), spotLightList ?: emptyList()
                )
            }
        }.toRTCPMeetingsClientResult()
    }

    override fun getVideoStatus(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            // Errors from the upstream are handed, together with the collector, to
            // VideoStatusErrorHandler instead of being rethrown directly.
            flow {
                videoStatusFlow(this)
            }.flowOn(ioDispatcher).catch {
                VideoStatusErrorHandler()(this, it)
            }
        }.toRTCPMeetingsClientResult()
    }

    override fun getWaitingRoomEnabledState(): RTCPMeetingsClientResult<Boolean> {
        return runCatching {
            // This is a one-time read of the current value; the observable version follows below.
            inMemoryDataSource.waitingRoomEnabled.value
        }.toRTCPMeetingsClientResult()
    }

    override fun getWaitingRoomEnabledStateObservable(): RTCPMeetingsClientResult<Flow<Boolean>>{
        return runCatching {
            inMemoryDataSource.waitingRoomEnabled
        }.toRTCPMeetingsClientResult()
    }

    override fun getWaitingRoomRequestStatus(): RTCPMeetingsClientResult<Flow<WaitingRoomStatus?>> {
        return runCatching {
            inMemoryDataSource.waitingRoomRequestStatus
        }.toRTCPMeetingsClientResult()
    }

    override fun isAllMeetingMembersAudioDisabled(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            flow {
                // Both the repository and the collector are passed to emitAudioDisabledStatus.
                // Upstream errors go to logAudioDisabledError rather than being rethrown here.
                emitAudioDisabledStatus(this@RTCPMeetingsRepository, this)
            }.flowOn(ioDispatcher).catch {
                logAudioDisabledError(it)
            }
        }.toRTCPMeetingsClientResult()
    }

    override suspend fun rejectJoinRequest(userId: String): RTCPMeetingsClientResult<Unit> {
        return runCatching<Unit> {
            // Follows the same permission-then-conference-id checks as the approve methods, but
            // with a reject-specific message.
            if (inMemoryDataSource.configurations?.isApproveRejectJoinRequestActionAllowed() != true) {
                throw RTCPMeetingsClientException("You are not allowed to reject.")
            }

            inMemoryDataSource.conferenceId?.let { conferenceId ->
                withContext(ioDispatcher) {
                    rejectJoinRequestOnIo(conferenceId, userId)
                }
            } ?: throw RTCPMeetingsClientException("Conference Id is Null")
        }.toRTCPMeetingsClientResult()
    }

    override suspend fun removeFromSpotlight(userId: String): RTCPMeetingsClientResult<Unit> {
        return runCatching {

            // Runs inline on ioDispatcher with no local permission check.
            withContext(ioDispatcher) {
                removeFromSpotlightOnIo(userId)
            }

        }.toRTCPMeetingsClientResult()
    }

    override suspend fun removeSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit> {
        return runCatching {

            // Runs inline on ioDispatcher with no local permission check, like the assign methods.
            withContext(ioDispatcher) {
                removeSecondaryAdminOnIo(userId)
            }

        }.toRTCPMeetingsClientResult()
    }

    override suspend fun restrictOrUnRestrictEnableAudio(
        restrictEnableAudio: Boolean
    ): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            // Restricting un-mute uses the same mute/un-mute-all permission as
            // disableAudioAllOrAskEnableAudioAll.
            if (inMemoryDataSource.configurations?.isMuteUnMuteAllActionAllowed() != true) {
                throw RTCPMeetingsClientException("You are not allowed to restrict/un-restrict un-mute.")
            }

            withContext(ioDispatcher) {
                restrictOrUnRestrictEnableAudioOnIo(restrictEnableAudio)
            }
        }.toRTCPMeetingsClientResult()
    }

    override suspend fun startMeeting(
        initData: String,
        recCallEnabled: Boolean,
        passCode: String
    ): RTCPMeetingsClientResult<Unit> {
        return try {
            // Check is user permitted to start meeting
            if (inMemoryDataSource.configurations?.isStartActionAllowed() != true) {
                throw RTCPMeetingsClientException("You are not allowed to start.")
            }

            // The meeting start runs inline, so the caller waits for startMeetingOnIo, and its
            // result becomes this method's result.
            withContext(ioDispatcher) {
                startMeetingOnIo(initData, recCallEnabled, passCode)
            }

        } catch (e: Throwable) {
            Result.failure<Unit>(e).toRTCPMeetingsClientResult()
        }
    }

    override suspend fun updateAudioStatus(enabled: Boolean): RTCPMeetingsClientResult<Unit> {
        return try {

            // Only an enable request can be blocked. While un-mute is restricted, a user who is
            // not the primary admin gets the restricted notifier and a success result, and the mic
            // is never touched. A disable request, or the primary admin, always goes through.
            if (enabled && inMemoryDataSource.enableAudioRestricted.value && inMemoryDataSource.configurations?.userId != inMemoryDataSource.primaryAdminId.value) {
                inMemoryDataSource.updateShowEnableAudioRestrictedNotifierState(true)
                return Result.success(Unit).toRTCPMeetingsClientResult()
            }

            // Update audio status on media connection
            mediaConnectionDataSource.updateMicStatus(enabled)

            withContext(ioDispatcher) { updateAudioStatusOnIo(enabled) }

            if (inMemoryDataSource.meetingsState == RTCPMeetingsState.CONNECTED) {
                withContext(ioDispatcher) { updateAudioStatusConnectedOnIo(enabled) }
            }

            Result.success(Unit).toRTCPMeetingsClientResult()
        } catch (e: Throwable) {
            Result.failure<Unit>(e).toRTCPMeetingsClientResult()
        }
    }

    override fun updateShowAllowEnableAudioNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            inMemoryDataSource.updateShowAllowEnableAudioNotifierState(show)
        }.toRTCPMeetingsClientResult()
    }

    override fun updateShowAssignedAsPrimaryAdminNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            inMemoryDataSource.updateShowAssignedAsPrimaryAdminNotifierState(show)
        }.toRTCPMeetingsClientResult()
    }

    override fun updateShowAssignedAsSecondaryAdminNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            inMemoryDataSource.updateShowAssignedAsSecondaryAdminNotifierState(show)
        }.toRTCPMeetingsClientResult()
    }

    override fun updateShowAudioDisabledNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            inMemoryDataSource.updateShowMutedNotifierState(show)
        }.toRTCPMeetingsClientResult()
    }

    override fun updateShowEnableAudioNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            inMemoryDataSource.updateShowAskEnableAudioNotifierState(show)
        }.toRTCPMeetingsClientResult()
    }

    override fun updateShowEnableAudioRestrictedNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            inMemoryDataSource.updateShowEnableAudioRestrictedNotifierState(show)
        }.toRTCPMeetingsClientResult()
    }

    override fun updateShowRemovedAsSecondaryAdminNotifierState(show: Boolean): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            inMemoryDataSource.updateShowRemovedAsSecondaryAdminNotifierState(show)
        }.toRTCPMeetingsClientResult()
    }

    override suspend fun updateVideoStatus(enabled: Boolean): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            // Unlike audio, video has no restriction check here; the caller waits for
            // updateVideoStatusOnIo.
            withContext(ioDispatcher) { updateVideoStatusOnIo(enabled) }
        }.toRTCPMeetingsClientResult()
    }

    /**
     * Requires both conferenceId and userId; the force-unwraps are not caught, so a missing value
     * throws to the caller.
     */
    override fun getCurrentMemberRoleObservable(): RTCPMeetingsClientResult<Flow<MemberRole?>> {
        return localDataSource.getSingleUserTypeMemberRole(
            conferenceId = inMemoryDataSource.conferenceId!!,
            memberId = inMemoryDataSource.configurations?.userId!!
        )
    }

    /**
     * The data-source result is returned as it is; a missing conferenceId throws rather than
     * coming back as an error result.
     */
    override fun getAssignPrimaryAdminMembersList(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>> {
        return localDataSource.getAssignPrimaryAdminMembersList(
            conferenceId = inMemoryDataSource.conferenceId!!
        )
    }

    override fun getAllJoinRequest(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingRequest?>?>> {
        // Returns the waiting-room request flow from the database as it is, under the same
        // uncaught conferenceId precondition.
        return localDataSource.getWaitingRoomRequest(
            conferenceId = inMemoryDataSource.conferenceId!!
        )
    }

    override fun getAllJoinRequestCount(): RTCPMeetingsClientResult<Flow<Int?>> {
        // Works like getAllJoinRequest, but for the count flow, with the same uncaught
        // precondition.
        return localDataSource.getWaitingRoomRequestCount(
            conferenceId = inMemoryDataSource.conferenceId!!
        )
    }

    /**
     * There is no catch here, so exceptions from startMeetingAPIOnIo propagate to the caller. The
     * helper takes recCallEnabled before joinToken, which differs from this method's parameter
     * order.
     */
    internal suspend fun startMeetingAPI(
        joinToken: String,
        recCallEnabled: Boolean,
        passCode: String
    ): RTCPMeetingsClientResult<Unit> = withContext(ioDispatcher) {
        startMeetingAPIOnIo(recCallEnabled, joinToken, passCode)
    }

    internal suspend fun onWMSMessage(opr: String, message: String) {
        Log.d(message = "onWMSMessage: opr = $opr, message = $message")
        RTCPMeetingsClient.instance().logger
        // The message handler is launched, so the caller returns immediately. Each message gets
        // its own job on a multi-threaded dispatcher, so two messages may be handled concurrently.
        coroutineScope.launch(ioDispatcher) {
            onWMSMessageJob(opr, message)
        }
    }

    internal fun startMeetingTimer(logoutTimeInMillis: Long) {
        // The timer is launched and this method returns at once; logoutTimeInMillis is passed
        // through to startMeetingTimerJob.
        coroutineScope.launch(ioDispatcher) {
            startMeetingTimerJob(logoutTimeInMillis)
        }
    }
}
