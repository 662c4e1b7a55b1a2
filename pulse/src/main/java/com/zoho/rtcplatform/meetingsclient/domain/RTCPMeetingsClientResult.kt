/*
 * Holds either a success value or an Error in one untyped field, and tells them apart by whether
 * the stored value is an Error. Instances come only from the companion factories.
 * failure(Throwable) builds an Error from the exception's trimmed message. copy keeps the outcome
 * but changes the payload type.
 */
package com.zoho.rtcplatform.meetingsclient.domain

class RTCPMeetingsClientResult<out ResultType> private constructor(private val _data: Any?) {

    class Error internal constructor(
        val message: String?,
        private val code: String? = null,
        val cause: Throwable? = null
    ) {

        @JvmName("messageText")
        fun getMessage(): String? = message

        override fun toString(): String {
            return "Error Code: $code\n\tErrorMessage: $message\n\tCause: ${cause?.stackTraceToString()}"
        }

    }


    /**
     * A success that holds null still counts as a success.
     */
    val isSuccess: Boolean get() = _data is Error == false

    val error: Error? get() = _data as? Error

    @Suppress("UNCHECKED_CAST")
    val data: ResultType get() = (if (_data is Error) null else _data) as ResultType

    fun <NewResultType> copy(data: NewResultType?): RTCPMeetingsClientResult<NewResultType> {
        // On failure the new data is dropped and the same Error is reused.
        return if (isSuccess) success(data) else failure(error = error!!)
    }

    companion object {
        fun <ResultType> success(data: ResultType?): RTCPMeetingsClientResult<ResultType> {
            return RTCPMeetingsClientResult(data)
        }

        fun <ResultType> failure(error: Error): RTCPMeetingsClientResult<ResultType> {
            return RTCPMeetingsClientResult(error)
        }


        fun <ResultType> failure(exception: Throwable): RTCPMeetingsClientResult<ResultType> {
            return failure(
                Error(
                    exception.message?.trim(),
                    null,
                    cause = exception
                )
            )
        }


    }
}
