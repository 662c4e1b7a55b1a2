/*
 * Converts Kotlin Result values into RTCPMeetingsClientResult. When no failure cause is available,
 * a bare Exception is used instead.
 */
package com.zoho.rtcplatform.meetingsclient.domain

fun <T> Result<T>.toRTCPMeetingsClientResult(): RTCPMeetingsClientResult<T> {
    return if (isSuccess) {
        RTCPMeetingsClientResult.success(getOrNull())
    } else {
        RTCPMeetingsClientResult.failure(exceptionOrNull() ?: Exception())
    }
}

/**
 * Flattens a Result that wraps a possibly null client result. Only a non-null, successful inner
 * result becomes a success. A null inner result gives a failure with a bare Exception, and an
 * inner Error is turned into an RTCPMeetingsClientException.
 */
internal fun <T> Result<RTCPMeetingsClientResult<T>?>.toRTCPMeetingsClientResultInternal(): RTCPMeetingsClientResult<T> {
    return if (isSuccess) {
        getOrNull()?.takeIf { it.isSuccess }?.let {
            RTCPMeetingsClientResult.success(it.data)
        } ?: RTCPMeetingsClientResult.failure(
            getOrNull()?.error?.toRTCPMeetingsClientException() ?: Exception()
        )
    } else {
        RTCPMeetingsClientResult.failure(exceptionOrNull() ?: Exception())
    }
}

fun RTCPMeetingsClientResult.Error.toRTCPMeetingsClientException(): RTCPMeetingsClientException {
    return RTCPMeetingsClientException(
        message = getMessage(),
        cause = cause
    )
}
