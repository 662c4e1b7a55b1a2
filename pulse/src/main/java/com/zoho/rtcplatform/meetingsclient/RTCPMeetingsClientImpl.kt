/*
 * Exposes the meetings client API over one repository that initMeetingSession creates from the
 * remote configs and then checks against the caller's credentials, returning the issued client
 * token. Every other public method reads that shared nullable field and refuses to run while it is
 * null. Otherwise it builds the matching use case with the field and forwards its own arguments,
 * either unchanged or with fixed flag values. The methods come in three shapes: suspend commands
 * that return Unit or a created object, synchronous getters that return one current value, and
 * getters that hand back a flow for the caller to collect. initMeetingSession must succeed first,
 * and a refused validation resets the field so that later calls are rejected until init succeeds
 * again.
 */
package com.zoho.rtcplatform.meetingsclient

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.data.IODispatcher
import com.zoho.rtcplatform.meetingsclient.data.RTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResultInternal
import com.zoho.rtcplatform.meetingsclient.domain.entities.CameraFace
import com.zoho.rtcplatform.meetingsclient.domain.entities.ExpiryDurationRemainsData
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingRequest
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsRemoteConfigs
import com.zoho.rtcplatform.meetingsclient.domain.entities.RecordingNotifierData
import com.zoho.rtcplatform.meetingsclient.domain.entities.VideoCaptureSpec
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import com.zoho.rtcplatform.meetingsclient.domain.usecases.ApproveAllJoinRequestUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.ApproveJoinRequestUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.AssignPrimaryAdminUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.AssignSecondaryAdminUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.BringToSpotlightUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.CreateAudioTrackUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.CreateVideoTrackUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.DisableAudioAllOrAskEnableAudioAllUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.DisableAudioOrAskEnableAudioUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.DismissExpiryBannerNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.DismissRecordingNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.DisposeUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.EndMeetingUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.FlipCameraUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetActiveMeetingLoadingStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetAllAudioDisabledStatusUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetAllJoinRequestsCountUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetAllJoinRequestsUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetAssignPrimaryAdminMembersListUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetAudioStatusUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetClientTokenAfterValidationUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetCurrentMemberObservableUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetCurrentMemberRoleObservableUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetEnableAudioRestrictedMemberIdsUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetEnableAudioRestrictedStatusUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetIsAudioDownStreamReconnectingStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetIsDataChannelReconnectingStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetIsMeetingEndedStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetIsNetworkAvailableStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetIsRecordingStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetIsScreenShareDownStreamReconnectingStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetIsVideoDownStreamReconnectingStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetMeetingMembersCountUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetMeetingMembersUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetMeetingStartTimeUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetMeetingTitleUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetPrimaryAdminNameObservableUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetRTCPMeetingsConfigurationsUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetRecordingNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetScreenShareUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetShowAllowEnableAudioNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetShowAskEnableAudioNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetShowAssignedAsPrimaryAdminNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetShowAssignedAsSecondaryAdminNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetShowAudioDisabledNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetShowEnableAudioRestrictedNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetShowLimitExpiryBannerNotifierState
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetShowRemovedAsSecondaryAdminNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetStageMembersUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetVideoStatusUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetWaitingRoomEnabledState
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetWaitingRoomEnabledStateObservableUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.GetWaitingRoomRequestStatusUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.IsAllMeetingMembersAudioDisabledUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.JoinMeetingUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.RejectJoinRequestUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.RemoveFromSpotlightUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.RemoveSecondaryAdminUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.RequestToJoinMeetingUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.RestrictOrUnRestrictEnableAudioUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.StartMeetingUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.UpdateAudioStatusUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.UpdateShowAllowEnableAudioNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.UpdateShowAssignedAsPrimaryAdminNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.UpdateShowAssignedAsSecondaryAdminNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.UpdateShowAudioDisabledNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.UpdateShowEnableAudioNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.UpdateShowEnableAudioRestrictedNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.UpdateShowRemovedAsSecondaryAdminNotifierStateUseCase
import com.zoho.rtcplatform.meetingsclient.domain.usecases.UpdateVideoStatusUseCase
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo
import com.zoho.rtcplatform.platform
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

/**
 * Public client facade: each method builds a fresh use case around the one shared repository and
 * wraps the outcome in an RTCPMeetingsClientResult. No method lets an exception escape; a call
 * before a successful initMeetingSession yields an error result asking for init.
 */
internal class RTCPMeetingsClientImpl : RTCPMeetingsClient() {

    /**
     * This is null until initMeetingSession builds it, and it is set back to null when token
     * validation fails. That is the only place it is cleared, so closeMeetingSession leaves it
     * set.
     */
    private var rtcpMeetingsRepository: BaseRTCPMeetingsRepository? = null
    /**
     * This comes from the data layer's IODispatcher; only initMeetingSession and isMeetingActive
     * use it in this class.
     */
    private val ioDispatcher: CoroutineDispatcher = IODispatcher

    /**
     * clientOtp, callKey, rtcpUserId and authorization go only to the validation use case. configs
     * supplies the base URL, app name, bundle id and the custom domain flag. On success the result
     * holds the first token the validation flow emits, and the declared type allows that token to
     * be null.
     */
    override suspend fun initMeetingSession(
        clientOtp: String,
        callKey: String,
        rtcpUserId: String,
        authorization: String,
        configs: RTCPMeetingsRemoteConfigs,
    ): RTCPMeetingsClientResult<String?> {
        // runCatching catches any Throwable raised inside the block. That includes the URL
        // validation exception and the exception rethrown when validation is refused, so both come
        // back to the caller as error results rather than thrown exceptions.
        return runCatching {
            // The callback flow turns the validation flow into one suspended value. first()
            // returns the first token and then cancels the flow, which also ends the awaitClose
            // below. flowOn moves the repository construction and the validation call onto
            // ioDispatcher. The caller resumes on its own context. This method alone converts with
            // toRTCPMeetingsClientResult; every other method uses
            // toRTCPMeetingsClientResultInternal.
            callbackFlow {
                // The repository field is assigned before the token is validated, so other methods
                // already pass their init check while validation is in flight. validateBaseUrl
                // runs first and throws on a bad URL. In that case the field keeps whatever value
                // it had before this call.
                rtcpMeetingsRepository = RTCPMeetingsRepository(validateBaseUrl(configs.baseUrl), platform.userAgent(configs.appName), configs.bundleId)
                // The use case takes its arguments as user id, call key, OTP, authorization, which
                // is not the order of this method's parameters. Keep the two in step when either
                // signature changes.
                return@callbackFlow GetClientTokenAfterValidationUseCase(rtcpMeetingsRepository!!).invoke(rtcpUserId, callKey, clientOtp, authorization, configs.isCustomDomain).let { result ->
                    if (result.isSuccess) {
                        // Forward every token emitted by the validation flow to this callback flow
                        result.data.collect { send(it) }

                    } else {
                        // On failure the repository is reset to null, so every other method
                        // reports the client as uninitialized instead of working against a session
                        // whose token was refused. The thrown exception travels out through
                        // first() and the outer runCatching turns it into an error result.
                        val error = result.error as RTCPMeetingsClientResult.Error
                        rtcpMeetingsRepository = null
                        // The failure is logged with its message and cause before it is rethrown.
                        // The log entry therefore exists even though the caller only sees the
                        // converted error result.
                        Log.e(message = error.message, throwable = error.cause)
                        // Throwing is what ends the producer on failure. If this branch only
                        // returned, control would reach awaitClose without anything having been
                        // sent, and first() would keep waiting for a token that never comes.
                        throw error.toRTCPMeetingsClientException()
                    }
                    // callbackFlow requires the block to end in awaitClose; without it the builder
                    // fails with an IllegalStateException once the block returns. Here it keeps
                    // the producer open until first() cancels it after the first token.
                    awaitClose()
                }
            }.flowOn(ioDispatcher).first()
        }.toRTCPMeetingsClientResult()
    }

    /**
     * This is not a suspend function, so it returns synchronously on the caller's thread. The use
     * case's return value becomes the success value of the result.
     */
    override fun getRTCPMeetingsConfigurations(): RTCPMeetingsClientResult<RTCPMeetingsConfigurations?> {
        return runCatching {
            // The check throws inside runCatching, so a call before init yields an error result
            // instead of an exception. Every method below repeats the same guard with the same
            // message.
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The field is a mutable property, so Kotlin cannot smart-cast it after the null
            // check, which is why !! is needed. If the field were cleared between the check and
            // this read, the NullPointerException would still be caught by runCatching and
            // returned as an error result. The same holds for every method below.
            GetRTCPMeetingsConfigurationsUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * isEnabled and isMuted are two separate flags, forwarded in this order and unchanged to the
     * audio track use case. For example, true and true passes both values through as they are.
     */
    override suspend fun createAudioInput(isEnabled: Boolean, isMuted: Boolean): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            CreateAudioTrackUseCase(rtcpMeetingsRepository!!).invoke(isEnabled, isMuted)
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * On success the result carries the RTCPMeetingVideo that the use case created from the
     * converted capture spec.
     */
    override suspend fun createVideoInput(spec: VideoCaptureSpec): RTCPMeetingsClientResult<RTCPMeetingVideo?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The public spec is copied field by field into the core VideoCaptureSpec; width,
            // height and fps go through unchanged.
            CreateVideoTrackUseCase(rtcpMeetingsRepository!!).invoke(
                com.zoho.rtcp_core.rtcp.VideoCaptureSpec(spec.width, spec.height, spec.fps)
            )
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * meetingTitle, audioOnly and joinMeetUserDisplayName reach StartMeetingUseCase in the order
     * declared here. joinMeeting and requestToJoinMeeting take the last two of these without a
     * title.
     */
    override suspend fun startMeeting(meetingTitle: String, audioOnly: Boolean, joinMeetUserDisplayName: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            StartMeetingUseCase(rtcpMeetingsRepository!!).invoke(meetingTitle, audioOnly, joinMeetUserDisplayName)
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * Suspends while the details are fetched on ioDispatcher. The caller resumes on its own
     * context once withContext returns.
     */
    override suspend fun isMeetingActive(): RTCPMeetingsClientResult<Boolean?> {
        // The block's value is whatever fetchMeetingDetails returns, which is itself a Boolean?
        // client result rather than a bare Boolean. For example, a call before init makes this
        // Result a failure that carries the init exception, and getOrElse below converts that
        // failure.
        val result = runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The field is read once into a local so the block run on ioDispatcher uses the same
            // instance that passed the null check, even if a failed initMeetingSession clears the
            // field meanwhile.
            val repository = rtcpMeetingsRepository!!
            // Only this method and initMeetingSession switch to ioDispatcher in this class; the
            // other suspend methods call their use case without changing dispatcher here.
            withContext(ioDispatcher) { fetchMeetingDetails(repository) }
        }
        // A successful call already yields a client result; only failures are converted
        return result.getOrElse { result.toRTCPMeetingsClientResultInternal() }
    }

    /**
     * joinMeeting and requestToJoinMeeting take the same two arguments and differ only in the use
     * case they build. The caller picks the path by picking the method, and this class never
     * switches between them.
     */
    override suspend fun joinMeeting(audioOnly: Boolean, joinMeetUserDisplayName: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            JoinMeetingUseCase(rtcpMeetingsRepository!!).invoke(audioOnly, joinMeetUserDisplayName)
        }.toRTCPMeetingsClientResultInternal()
    }

    override suspend fun requestToJoinMeeting(audioOnly: Boolean, joinMeetUserDisplayName: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // RequestToJoinMeetingUseCase receives audioOnly and joinMeetUserDisplayName exactly
            // as joinMeeting passes them to JoinMeetingUseCase.
            RequestToJoinMeetingUseCase(rtcpMeetingsRepository!!).invoke(audioOnly, joinMeetUserDisplayName)
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * For this and the other Flow getters, the result only covers building the flow. The flow is
     * returned uncollected, so anything that goes wrong while it is collected reaches the
     * collector, not this result.
     */
    override fun getActiveMeetingLoadingState(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // Each call constructs a new use case, so repeated calls share nothing through this
            // class beyond the repository field. Callers that want one stream should keep the
            // returned flow rather than calling again.
            GetActiveMeetingLoadingStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun getMeetingTitle(): RTCPMeetingsClientResult<Flow<String?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The flow's items are nullable, so a collector must handle a null title as well as a
            // string.
            GetMeetingTitleUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * This returns a single value rather than a flow, so callers that need updates must call it
     * again.
     */
    override fun getMeetingStartTime(): RTCPMeetingsClientResult<Long?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The value is read once when this runs and no flow is created. Calling it before any
            // meeting has started still yields whatever the use case returns, possibly null, since
            // the type allows it.
            GetMeetingStartTimeUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    override suspend fun updateAudioStatus(isEnabled: Boolean): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The flag goes to the use case as given. Sending the state it already has is not
            // filtered out here, so every call reaches the use case.
            UpdateAudioStatusUseCase(rtcpMeetingsRepository!!).invoke(isEnabled)
        }.toRTCPMeetingsClientResultInternal()
    }

    override suspend fun updateVideoStatus(isEnabled: Boolean): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            UpdateVideoStatusUseCase(rtcpMeetingsRepository!!).invoke(isEnabled)
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * getAudioStatus and getVideoStatus are the getters that match updateAudioStatus and
     * updateVideoStatus. Their flows carry non-null Booleans, unlike the notifier getters further
     * down.
     */
    override fun getAudioStatus(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetAudioStatusUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun getVideoStatus(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetVideoStatusUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    override suspend fun disableAudioAll(isAskEnable: Boolean?): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The first argument true selects the disable path, and isAskEnable is passed on as
            // given, including null. askEnableAudioAll uses the same use case with false and null.
            DisableAudioAllOrAskEnableAudioAllUseCase(rtcpMeetingsRepository!!).invoke(true, isAskEnable)
        }.toRTCPMeetingsClientResultInternal()
    }

    override suspend fun askEnableAudioAll(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // False with a null isAskEnable selects the other branch of the use case that
            // disableAudioAll drives with true.
            DisableAudioAllOrAskEnableAudioAllUseCase(rtcpMeetingsRepository!!).invoke(false, null)
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * The items are non-null Booleans. This is a separate use case from the one
     * getAllAudioDisabledStatus builds, even though both return the same flow type.
     */
    override fun isAllMeetingMembersAudioDisabled(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            IsAllMeetingMembersAudioDisabledUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun getAllAudioDisabledStatus(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetAllAudioDisabledStatusUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getEnableAudioRestrictedStatus(): RTCPMeetingsClientResult<Flow<Boolean>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetEnableAudioRestrictedStatusUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * The flow's items are nullable lists of id strings, so a collector may see a null item as
     * well as an empty list and should treat the two separately.
     */
    override fun getEnableAudioRestrictedMemberIds(): RTCPMeetingsClientResult<Flow<List<String>?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetEnableAudioRestrictedMemberIdsUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override suspend fun disableUserAudio(userId: String, isAskEnable: Boolean?): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // This follows the same pairing as the meeting-wide calls: true with the caller's
            // isAskEnable here, and false with null in askEnableUserAudio.
            DisableAudioOrAskEnableAudioUseCase(rtcpMeetingsRepository!!).invoke(true, userId, isAskEnable)
        }.toRTCPMeetingsClientResultInternal()

    }

    override suspend fun askEnableUserAudio(userId: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // userId is forwarded with false and a null isAskEnable, so the caller cannot pass an
            // ask flag on this path.
            DisableAudioOrAskEnableAudioUseCase(rtcpMeetingsRepository!!).invoke(false, userId, null)
        }.toRTCPMeetingsClientResultInternal()

    }

    override suspend fun restrictEnableAudio(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // One use case serves both directions: true here restricts, and false in
            // unRestrictEnableAudio lifts the restriction.
            RestrictOrUnRestrictEnableAudioUseCase(rtcpMeetingsRepository!!).invoke(true)
        }.toRTCPMeetingsClientResultInternal()

    }

    override suspend fun unRestrictEnableAudio(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            RestrictOrUnRestrictEnableAudioUseCase(rtcpMeetingsRepository!!).invoke(false)
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * The items are nullable lists of members, so check for null before iterating a list.
     */
    override fun getAssignPrimaryAdminMembersList(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetAssignPrimaryAdminMembersListUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override suspend fun assignPrimaryAdmin(userId: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // This class does not check userId. An empty or unknown id reaches the use case
            // exactly as given, and any rejection comes back from the use case as an error result.
            AssignPrimaryAdminUseCase(rtcpMeetingsRepository!!).invoke(userId)
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * Assigning and removing a secondary admin use two separate use cases. The restrict and
     * unrestrict pair above instead shares one use case and passes a flag.
     */
    override suspend fun assignSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            AssignSecondaryAdminUseCase(rtcpMeetingsRepository!!).invoke(userId)
        }.toRTCPMeetingsClientResultInternal()

    }

    override suspend fun removeSecondaryAdmin(userId: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            RemoveSecondaryAdminUseCase(rtcpMeetingsRepository!!).invoke(userId)
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * bringToSpotlight and removeFromSpotlight likewise use two separate use cases that each take
     * the same userId, forwarded unchanged.
     */
    override suspend fun bringToSpotlight(userId: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            BringToSpotlightUseCase(rtcpMeetingsRepository!!).invoke(userId)
        }.toRTCPMeetingsClientResultInternal()

    }

    override suspend fun removeFromSpotlight(userId: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            RemoveFromSpotlightUseCase(rtcpMeetingsRepository!!).invoke(userId)
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * The items are nullable, so the current member may be reported as null and collectors must
     * allow for it.
     */
    override fun getCurrentMemberObservable(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetCurrentMemberObservableUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * The role items are nullable MemberRole values, so a collector must handle null as well as
     * each role.
     */
    override fun getCurrentMemberRoleObservable(): RTCPMeetingsClientResult<Flow<MemberRole?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetCurrentMemberRoleObservableUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getPrimaryAdminNameObservable(): RTCPMeetingsClientResult<Flow<String?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetPrimaryAdminNameObservableUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * As with getAssignPrimaryAdminMembersList, the items are nullable member lists.
     */
    override fun getStageMembers(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingsMember>?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetStageMembersUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * The items are a single nullable member, not a list, so at most one member is reported at a
     * time.
     */
    override fun getScreenShare(): RTCPMeetingsClientResult<Flow<RTCPMeetingsMember?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetScreenShareUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * Members come back grouped by role in a map, and searchQuery and includeHidden are passed to
     * the use case unchanged.
     */
    override fun getMeetingMembers(searchQuery: String, includeHidden: Boolean): RTCPMeetingsClientResult<Flow<Map<MemberRole, List<RTCPMeetingsMember>>?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The map's value lists are built by the use case. This method adds no filtering of
            // its own beyond passing searchQuery and includeHidden.
            GetMeetingMembersUseCase(rtcpMeetingsRepository!!).invoke(searchQuery, includeHidden)
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * includeHidden must match the value given to getMeetingMembers if the count is meant to agree
     * with the listed members.
     */
    override fun getMeetingsMemberCount(includeHidden: Boolean): RTCPMeetingsClientResult<Flow<Int?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetMeetingMembersCountUseCase(rtcpMeetingsRepository!!).invoke(includeHidden)
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * Unlike the other commands, the success type is not nullable, so a success result always
     * carries a CameraFace.
     */
    override suspend fun flipCamera(): RTCPMeetingsClientResult<CameraFace?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            FlipCameraUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * Dismissing a notifier writes false to its show flag. This class only ever writes false to
     * these flags, and the dismiss methods below follow the same pattern.
     */
    override fun dismissAssignedAsPrimaryAdminNotifierState(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            UpdateShowAssignedAsPrimaryAdminNotifierStateUseCase(rtcpMeetingsRepository!!).invoke(false)
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun dismissAssignedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            UpdateShowAssignedAsSecondaryAdminNotifierStateUseCase(rtcpMeetingsRepository!!).invoke(false)
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun dismissRemovedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            UpdateShowRemovedAsSecondaryAdminNotifierStateUseCase(rtcpMeetingsRepository!!).invoke(false)
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun dismissAudioDisabledNotifierState(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            UpdateShowAudioDisabledNotifierStateUseCase(rtcpMeetingsRepository!!).invoke(false)
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun dismissEnableAudioRestrictedNotifierState(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            UpdateShowEnableAudioRestrictedNotifierStateUseCase(rtcpMeetingsRepository!!).invoke(false)
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun dismissAllowEnableAudioNotifierState(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            UpdateShowAllowEnableAudioNotifierStateUseCase(rtcpMeetingsRepository!!).invoke(false)
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * This dismissal builds UpdateShowEnableAudioNotifierStateUseCase, while the matching getter
     * builds GetShowAskEnableAudioNotifierStateUseCase. Keep the two use cases in step when
     * renaming either.
     */
    override fun dismissAskEnableAudioNotifierState(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            UpdateShowEnableAudioNotifierStateUseCase(rtcpMeetingsRepository!!).invoke(false)
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * The notifier getters return flows of nullable Booleans. A collector cannot read null as
     * false and must treat it as a separate case.
     */
    override fun getShowAssignedAsPrimaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetShowAssignedAsPrimaryAdminNotifierStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getShowAssignedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetShowAssignedAsSecondaryAdminNotifierStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getShowRemovedAsSecondaryAdminNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetShowRemovedAsSecondaryAdminNotifierStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getShowAudioDisabledNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetShowAudioDisabledNotifierStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getShowEnableAudioRestrictedNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetShowEnableAudioRestrictedNotifierStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getShowAllowEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetShowAllowEnableAudioNotifierStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getShowAskEnableAudioNotifierState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetShowAskEnableAudioNotifierStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * A null item is possible here too, so a collector cannot assume every emission is true or
     * false.
     */
    override fun getIsNetworkAvailableState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetIsNetworkAvailableStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * The audio, video, data channel and screen share reconnecting states each come from their own
     * use case and flow. A caller that wants one overall reconnecting indicator has to combine
     * these flows itself.
     */
    override fun getIsAudioDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetIsAudioDownStreamReconnectingStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getIsVideoDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetIsVideoDownStreamReconnectingStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun getIsDataChannelReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetIsDataChannelReconnectingStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun getIsScreenShareDownStreamReconnectingState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetIsScreenShareDownStreamReconnectingStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * This recording state flow is built by a different use case from getRecordingNotifierState,
     * so the two are collected independently.
     */
    override fun getIsRecordingState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetIsRecordingStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    override fun getIsMeetingEndedState(): RTCPMeetingsClientResult<Flow<Boolean?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The items are nullable Booleans, so a collector watching for the end of the meeting
            // should act on true rather than on any value other than false.
            GetIsMeetingEndedStateUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * meetingId is nullable and is forwarded unchanged, null included. This class does not supply
     * an id when it is null.
     */
    override suspend fun endMeeting(meetingId: String?): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            EndMeetingUseCase(rtcpMeetingsRepository!!).invoke(meetingId)
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * DisposeUseCase runs against the repository, but the field is not cleared. Calls made after
     * closing therefore still pass the init check.
     */
    override suspend fun closeMeetingSession(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            DisposeUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override suspend fun approveJoinRequest(userId: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // userId is passed as given. approveAllJoinRequest takes no id and uses its own use
            // case instead of looping over this one.
            ApproveJoinRequestUseCase(rtcpMeetingsRepository!!).invoke(userId)
        }.toRTCPMeetingsClientResultInternal()

    }

    override suspend fun approveAllJoinRequest(): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            ApproveAllJoinRequestUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * Rejection uses a separate use case that takes the same userId as approval.
     */
    override suspend fun rejectJoinRequest(userId: String): RTCPMeetingsClientResult<Unit?> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            RejectJoinRequestUseCase(rtcpMeetingsRepository!!).invoke(userId)
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * Both the list and its entries are nullable, so a collector may see a null list, or null
     * requests inside a list.
     */
    override fun getAllJoinRequest(): RTCPMeetingsClientResult<Flow<List<RTCPMeetingRequest?>?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetAllJoinRequestsUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    /**
     * The count is a separate flow from the request list and the two are not combined here. A
     * collector that reads both may see them update at different moments.
     */
    override fun getAllJoinRequestCount(): RTCPMeetingsClientResult<Flow<Int?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            GetAllJoinRequestsCountUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()

    }

    override fun getWaitingRoomRequestStatus(): RTCPMeetingsClientResult<Flow<WaitingRoomStatus?>> {
        return runCatching {
            if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
            // The items are nullable WaitingRoomStatus values, so a null item is possible before
            // any status is known to the use case.
            GetWaitingRoomRequestStatusUseCase(rtcpMeetingsRepository!!).invoke()
        }.toRTCPMeetingsClientResultInternal()
    }

    /**
     * The trailing () calls the use case's invoke operator, the same call the methods above spell
     * out as invoke().
     */
    override fun getWaitingRoomEnabledStateObservable(): RTCPMeetingsClientResult<Flow<Boolean?>> = runCatching {
        if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
        GetWaitingRoomEnabledStateObservableUseCase(rtcpMeetingsRepository!!)()
    }.toRTCPMeetingsClientResultInternal()

    /**
     * This returns the current value once, whereas getWaitingRoomEnabledStateObservable returns a
     * flow.
     */
    override fun getWaitingRoomEnabledState(): RTCPMeetingsClientResult<Boolean> = runCatching {
        if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
        // GetWaitingRoomEnabledState has no UseCase suffix but is built and invoked like the
        // others. The success type is a non-null Boolean, so a success always carries true or
        // false.
        GetWaitingRoomEnabledState(rtcpMeetingsRepository!!)()
    }.toRTCPMeetingsClientResultInternal()

    /**
     * Both the flow and its items are nullable, so a success result may still carry a null flow;
     * check both before collecting.
     */
    override fun getRecordingNotifierState(): RTCPMeetingsClientResult<Flow<RecordingNotifierData?>?> = runCatching {
        if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
        GetRecordingNotifierStateUseCase(rtcpMeetingsRepository!!)()
    }.toRTCPMeetingsClientResultInternal()

    /**
     * Unlike the Update notifier dismissals above, this use case takes no argument, so the value
     * written on dismissal is decided inside the use case.
     */
    override fun dismissRecordingNotifierState(): RTCPMeetingsClientResult<Unit?> = runCatching {
        if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
        DismissRecordingNotifierStateUseCase(rtcpMeetingsRepository!!)()
    }.toRTCPMeetingsClientResultInternal()

    /**
     * As with the recording notifier, the flow itself may be null inside a success result.
     */
    override fun getShowLimitExpiryBannerNotifierState(): RTCPMeetingsClientResult<Flow<ExpiryDurationRemainsData?>?> = runCatching {
        if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
        GetShowLimitExpiryBannerNotifierState(rtcpMeetingsRepository!!)()
    }.toRTCPMeetingsClientResultInternal()

    /**
     * This has the same shape as dismissRecordingNotifierState: it takes no argument and runs a
     * dedicated dismiss use case for the expiry banner.
     */
    override fun dismissExpiryBannerNotifierState(): RTCPMeetingsClientResult<Unit?> = runCatching {
        if (rtcpMeetingsRepository == null) throw RTCPMeetingsClientException("RTCPMeetingsClient has not been initialized! Please invoke init before invoking this API.")
        DismissExpiryBannerNotifierStateUseCase(rtcpMeetingsRepository!!)()
    }.toRTCPMeetingsClientResultInternal()

    /**
     * This is called inside the flow builder in initMeetingSession, so the exception reaches that
     * method's runCatching and becomes an error result instead of escaping to the caller.
     */
    @Throws(RTCPMeetingsClientException::class)
    private fun validateBaseUrl(baseUrl: String): String {
        if (baseUrl.isNotEmpty() && baseUrl.matches(Regex("^https?:\\/\\/??(www.)?([\\da-zA-z\\_\\-]+)\\.(com|(|[\\da-zA-Z]{2,6}))([\\/\\w \\.\\-\\#\\&\\?\\%\\_]*)?([^\\/| |\\s])$"))) {
            // The URL is returned unchanged, so the repository receives exactly the string the
            // caller configured.
            return baseUrl
        }
        // The same message is used whatever part of the pattern failed, including an empty URL, so
        // it does not tell which part was wrong.
        throw RTCPMeetingsClientException("The base URL needs to be in the format https://www.exampledomain.com")
    }
}
