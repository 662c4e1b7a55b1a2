/*
 * Asks the server to update the client token and, on success, copies the returned user ACL into
 * the in-memory configurations.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.remote.entities.UpdateClientTokenResponse
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResultInternal

internal suspend fun RTCPMeetingsRepository.refreshClientToken
            (accessToken: Array<String>): RTCPMeetingsClientResult<UpdateClientTokenResponse> {
    val response = remoteDataSource.updateClientToken(*accessToken).toRTCPMeetingsClientResultInternal()
    return if (response.isSuccess) {
        // A null ACL in the response clears the stored value.
        inMemoryDataSource.configurations?.userACLValue = response.data?.userAcl
        response.copy(response.data!!.copy())
    } else {
        response.copy<UpdateClientTokenResponse>(null)
    }
}
