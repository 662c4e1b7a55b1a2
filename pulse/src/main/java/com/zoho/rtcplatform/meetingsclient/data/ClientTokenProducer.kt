/*
 * Validates the client OTP with the server and, on success, fills the in-memory session state:
 * configurations, server time difference, global settings, UI preferences, roles, conference id
 * and WMS domains. It then sets up the media connection, the client access token and the WMS
 * polling client. The conference id is sent to the producer scope, which stays open until the
 * collector cancels. On refusal the scope is closed with an exception.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.auth.ClientAccessTokenImpl
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun RTCPMeetingsRepository.produceClientToken(
    scope: ProducerScope<String>,
    userId: String,
    callKey: String,
    clientOTP: String,
    accessKey: String?,
    isCustomDomain: Boolean
) {
    val response =
        remoteDataSource.getClientTokenAfterValidation(userId, callKey, clientOTP, accessKey ?: "")
    if (response.isSuccess) {
        val data = response.data!!
        // Configurations are replaced first, because the setters below act on this new object.
        inMemoryDataSource.configurations =
            RTCPMeetingsConfigurations(
                data.user?.userId!!,
                data.user.displayName,
                data.user.aclName,
                data.user.aclValue,
                data.user.skipWaitingRoom,
                data.recordingEnabled
            )
        inMemoryDataSource.configurations?.setServerDiffTime(data.time)
        inMemoryDataSource.configurations?.setGlobalSettings(data.globalSettings)
        inMemoryDataSource.configurations?.setUIPreferences(data.uiPreference)
        MemberRole.setUserRoles(data.userRoles)
        mediaConnectionDataSource.createConnection()
        // The refresh callback runs refreshClientToken on this repository, which also updates the
        // stored user ACL value.
        ClientAccessTokenImpl.set(
            data.user.userId,
            data.clientAccessToken!!,
            callKey = callKey,
            dispatcher = ioDispatcher,
            refreshTokenAPI = { refreshClientToken(this) }
        )
        // audioStatusFlow reads this conference id and fails if it is still null.
        inMemoryDataSource.conferenceId = data.confId
        inMemoryDataSource.wmsDomain = data.wmsDomain
        inMemoryDataSource.wmsSubDomain = data.wmsSubDomain
        inMemoryDataSource.maxActiveSpeakerCount = data.maxActiveSpeakerCount
        initWMSPollingClient(isCustomDomain)
        // A null conference id throws here instead of being sent.
        scope.trySend(inMemoryDataSource.conferenceId ?: throw RTCPMeetingsClientException("Conference id is missing!"))
        // Suspends until the collector cancels or the channel closes, so the session state above
        // stays in use for the life of the flow.
        scope.awaitClose()
    } else {
        val error = response.error!!
        Log.e(message = error.cause?.message, throwable = error.cause)
        // The refusal ends the flow, so the caller gets it as the error.
        scope.close(RTCPMeetingsClientException(error.data?.message ?: error.cause?.message, error.cause))
    }
}
