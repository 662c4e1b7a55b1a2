package com.zoho.rtcplatform.meetingsclient.domain

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.Json

/**
 * The JSON settings of every server reply and push message: keys the SDK doesn't know are skipped,
 * and a missing nullable key reads as null.
 */
internal val rtcpJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    coerceInputValues = true
    isLenient = true
}

internal fun HttpStatusCode.isSuccess(): Boolean = value in 200..299

/**
 * A failed response becomes a failure carrying its message, code and cause.
 */
internal fun <T> RTCPMeetingsResponse<T>.toRTCPMeetingsClientResultInternal(): RTCPMeetingsClientResult<T> =
    if (isSuccess) RTCPMeetingsClientResult.success(data)
    else RTCPMeetingsClientResult.failure(
        RTCPMeetingsClientResult.Error(error?.data?.message ?: error?.toString(), error?.data?.code, error?.cause)
    )
