package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.auth.ClientAccessTokenImpl
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Sends one string: the conference id on success, or an error message on failure.
 */
internal suspend fun RTCPMeetingsRepository.produceClientToken(
    scope: ProducerScope<String>,
    userId: String,
    callKey: String,
    clientOTP: String,
    accessKey: String?,
    isCustomDomain: Boolean
) {
    val response =
        remoteDataSource.getClientTokenAfterValidation(userId, callKey, clientOTP, accessKey)
    if (response.isSuccess) {
        // Replaced first so the fields set below land on the new configurations.
        inMemoryDataSource.configurations =
            RTCPMeetingsConfigurations(
                response.data.user?.userId!!,
                response.data.user.displayName,
                response.data.user.aclName,
                response.data.user.aclValue,
                response.data.user.skipWaitingRoom,
                response.data.recordingEnabled
            )
        inMemoryDataSource.configurations?.serverDiffTime = response.data.time
        inMemoryDataSource.configurations?.globalSettings = response.data.globalSettings
        inMemoryDataSource.configurations?.UIPreferences = response.data.uiPreference
        MemberRole.setUserRoles(response.data.userRoles)
        mediaConnectionDataSource.createConnection()
        ClientAccessTokenImpl.set(
            response.data.user.userId,
            response.data.clientAccessToken!!,
            callKey = callKey,
            dispatcher = ioDispatcher,
            accessTokenRefresher = this::refreshClientToken
        )
        inMemoryDataSource.conferenceId = response.data.confId
        inMemoryDataSource.wmsDomain = response.data.wmsDomain
        inMemoryDataSource.wmsSubDomain = response.data.wmsSubDomain
        inMemoryDataSource.maxActiveSpeakerCount = response.data.maxActiveSpeakerCount
        initWMSPollingClient(isCustomDomain)
        // trySend does not suspend; awaitClose then holds the producer open until the channel is
        // closed or cancelled.
        scope.trySend(inMemoryDataSource.conferenceId ?: throw RTCPMeetingsClientException("Conference id is missing!"))
        scope.awaitClose()
    } else {
        val error = response.error!!
        Log.e(message = error.cause?.message, throwable = error.cause)
        // A null cause message is sent as the text "null".
        scope.trySend(error.cause?.message.toString())
    }
}
