/*
 * Models an HTTP-style response as optional data, an optional Error, a status code and headers.
 * success keeps the code and headers. failure stores only the Error and a code that defaults to
 * -1, so it never counts as a success. Error.Data prefers errorCode and errorMessage over code and
 * message, and equality compares those chosen values.
 */
package com.zoho.rtcplatform.meetingsclient.domain

class RTCPMeetingsResponse<out ResponseType> private constructor(
    val data: ResponseType?,
    val error: Error?,
    private val responseCode: Int = -1,
    private val headers: Map<String, List<String>>? = null
) {

    /**
     * Important: `data instanceOf RTCPMeetingsResponse.Error` mean => RTCPMeetingsResponse has
     * failure data or response.
     */
    val isSuccess: Boolean
        get() = responseCode in 200..<300 && data !is Error && error == null

    /**
     * A response built with success still reports isSuccess false if its code falls outside
     * 200..299 or its data is an Error; for example, success(x, 404, null) is not a success.
     */
    companion object {
        fun <ResponseType> success(
            data: ResponseType?,
            responseCode: Int,
            headers: Map<String, List<String>>?
        ): RTCPMeetingsResponse<ResponseType> {
            return RTCPMeetingsResponse(data, null, responseCode, headers)
        }

        fun <ResponseType> failure(
            error: Error,
            responseCode: Int = -1
        ): RTCPMeetingsResponse<ResponseType> {
            return RTCPMeetingsResponse(null, error, responseCode)
        }
    }

    class Error internal constructor(
        val responseCode: Int? = null,
        val data: Data? = null,
        val cause: Throwable? = null
    ) {
        class Data(
            private val _code: String?,
            private val _message: String?,
            private val _errorCode: String? = null,
            private val _errorMessage: String? = null
        ) {
            /**
             * When both fields are set, the error field wins; for example, _code "A" with
             * _errorCode "B" reads as "B".
             */
            val code: String? get() = _errorCode ?: _code
            val message: String? get() = _errorMessage ?: _message

            /**
             * Two Data objects are equal when their resolved code and message match, even if the
             * values came from different raw fields.
             */
            override fun equals(other: Any?): Boolean {
                return if (other is Data && code == other.code && message == other.message) {
                    true
                } else {
                    false
                }
            }

            override fun hashCode(): Int {
                var result = code?.hashCode() ?: 0
                result = 31 * result * (message?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return ("Error Code: $code, " +
                        "Error Message: $message"
                        )
            }

        }

        override fun toString(): String {
            return ("Error => " +
                    "ResponseCode: $responseCode\n\t" +
                    "Response: [$data]\n\t" +
                    "Cause: ${cause?.stackTraceToString()}")
        }
    }

    override fun toString(): String {
        // The printed form follows isSuccess, so a 2xx success whose data is an Error prints as
        // "Failure(200): null".
        return if (isSuccess) {
            "Success($responseCode): $data"
        } else {
            "Failure($responseCode): $error"
        }
    }
}
