/*
 * Delegates client-token retrieval to the repository, keeping no state and adding no checks of its
 * own.
 */
package com.zoho.rtcplatform.meetingsclient.domain.usecases

import com.zoho.rtcplatform.meetingsclient.domain.BaseRTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class GetClientTokenAfterValidationUseCase  constructor(
    private val rtcpMeetingsRepository: BaseRTCPMeetingsRepository
) {
    operator fun invoke(userId: String, callKey: String, clientOTP: String,accessKey: String,isSWAuthTokenAuth: Boolean): RTCPMeetingsClientResult<Flow<String?>>{
        // The four String arguments pass in the same order as the parameters, so swapping two of
        // them still compiles; the returned flow is not collected here.
        return rtcpMeetingsRepository.getClientTokenAfterValidation(userId,callKey,clientOTP,accessKey, isSWAuthTokenAuth)
    }
}
