package com.zoho.rtcp_ui.domain

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientException

/**
 * A single field holds either the success value or an Error, and its runtime type alone decides
 * which case applies.
 */
class RTCPMeetingsUiResult<ResultType> private constructor(
    /*
    This member should be declared as Any because through this member we hold both success and failure values
     */
    private val _data: Any?
) {

    class Error(
        private val message: String?,
        private val code: String? = null,
        private val cause: Throwable? = null
    ) {
        override fun toString(): String {
            return "Error Code: $code\n" +
                    "\tErrorMessage: $message\n" +
                    "\tCause: ${cause?.stackTraceToString()}"
        }
    }

    companion object {

        /**
         * With no argument, Unit is cast unchecked, for results that carry no value.
         */
        fun <ResultType> success(value: ResultType = Unit as ResultType): RTCPMeetingsUiResult<ResultType> {
            return RTCPMeetingsUiResult<ResultType>(value)
        }

        /**
         * Failures never set code; the message is trimmed and the throwable kept as cause.
         */
        fun <ResultType> failure(throwable: Throwable): RTCPMeetingsUiResult<ResultType> {
            return RTCPMeetingsUiResult<ResultType>(
                Error(
                    message = throwable.message?.trim(),
                    cause = throwable
                )
            )
        }
    }

    /**
     * This method helps to return result type on success case and null for failure case
     */
    val data: ResultType?
        // A success value that is itself an Error or kotlin.Error reads as failure here; for
        // kotlin.Error, error still returns null.
        get() = if (_data is Error || _data is kotlin.Error) {
            null
        } else {
            _data as ResultType?
        }

    /**
     * Returns an error instance if the operation is not successful, else null
     */
    val error: Error?
        get() = _data as? Error

    /**
     * This method returns true for success case and false for failure case
     */
    val isSuccess: Boolean
        get() = _data !is Error && _data !is kotlin.Error

    /**
     * Runs the block with the value on success and returns this result unchanged.
     */
    inline fun onSuccess(block: (ResultType) -> Unit): RTCPMeetingsUiResult<ResultType> {
        if (isSuccess) block(data as ResultType)
        return this
    }
}


fun <T> RTCPMeetingsClientResult<out T?>.toRTCPMeetingsUiResult(): RTCPMeetingsUiResult<T> {
    return if (this.isSuccess) {
        RTCPMeetingsUiResult.success(value = data as T)
    } else {
        RTCPMeetingsUiResult.failure(
            throwable = error?.toRTCPMeetingsClientException() ?: Exception()
        )
    }
}
