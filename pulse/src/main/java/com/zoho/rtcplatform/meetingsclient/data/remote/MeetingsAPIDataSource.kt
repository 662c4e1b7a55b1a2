/*
 * Converts the raw HTTP responses returned by MeetingsAPIHandler calls into RTCPMeetingsResponse
 * values, so meeting code branches on a result object instead of handling ktor responses and
 * exceptions itself. Each method passes its arguments to the handler method of the same name,
 * awaits the response, and then builds one of three outcomes: a success with the decoded body,
 * status code and headers, a failure with the status code and its description, or a failure
 * wrapping a caught throwable. Bodies are decoded with the shared rtcpJson instance. The two token
 * calls, the join request and the meeting details decode into typed response classes, and the
 * remaining calls decode into Unit. The class only reads its two constructor values, so it keeps
 * no per-call state and the order in which its methods are called does not matter to this code.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote

import com.zoho.rtcplatform.meetingsclient.data.remote.entities.ClientTokenResponse
import com.zoho.rtcplatform.meetingsclient.data.remote.entities.MeetingDetailsResponse
import com.zoho.rtcplatform.meetingsclient.data.remote.entities.RequestToJoinResponse
import com.zoho.rtcplatform.meetingsclient.data.remote.entities.UpdateClientTokenResponse
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsResponse
import com.zoho.rtcplatform.meetingsclient.domain.isSuccess
import com.zoho.rtcplatform.meetingsclient.domain.rtcpJson
import com.zoho.rtcplatform.meetingsclient.domain.entities.AVStatusMode
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode

import io.ktor.client.statement.bodyAsText
import io.ktor.util.toMap

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.decodeFromString

/**
 * Wraps each MeetingsAPIHandler call in an RTCPMeetingsResponse. Every method catches Throwable,
 * so none of them throws to its caller, except that cancellation is rethrown. Each returns one of
 * three results: a success, a failure
 * built from a non-success status, or a failure holding a throwable. All methods share the shape
 * described on getClientTokenAfterValidation.
 */
internal class MeetingsAPIDataSource(
    private val meetingsAPIHandler: MeetingsAPIHandler,
    private val dispatcher: CoroutineDispatcher,
) {
    /**
     * This is the shape every method below repeats. When isSuccess accepts the status, an empty
     * body gives success with null data, and any other body is decoded. Any other status gives a
     * failure with the status value and description, no decoded body and no headers. Anything
     * thrown other than cancellation, including a decode error after a success status, gives a
     * failure holding only the throwable and no status. Cancellation is rethrown.
     */
    internal suspend fun getClientTokenAfterValidation(
        userId: String, callKey: String, clientOtp: String, accessKey: String
    ): RTCPMeetingsResponse<ClientTokenResponse?> {
        // The four strings go to the handler in the order declared here. This layer does not check
        // them for emptiness, so blank values still reach the handler.
        return try {
            // This is the suspension point where the request runs. Anything the handler throws
            // skips both branches below and lands in the catch blocks.
            val response =
                meetingsAPIHandler.getClientTokenAfterValidation(userId, callKey, clientOtp, accessKey)
            // isSuccess is the domain extension imported above, not a ktor member. Which status
            // codes count as success is decided there.
            if (response.status.isSuccess()) {
                // Worked case: status 200 with an empty body makes takeIf yield null, so the
                // result is success(null, 200, headers). The data type is ClientTokenResponse?, so
                // callers must check for null even after a success.
                RTCPMeetingsResponse.success<ClientTokenResponse?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        // Only text with at least one character reaches this decode. A body made
                        // only of spaces counts as non-empty and is handed to the decoder like any
                        // other text.
                        rtcpJson.decodeFromString(
                            ClientTokenResponse.serializer(),
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // If a response has status 404 and description "Not Found", the result is
                // Error(status = 404, data = Data("Not Found", "ClientTokenResponse failure")).
                // The 404 is passed again as the response's own status.
                RTCPMeetingsResponse.failure<ClientTokenResponse?>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                ClientTokenResponse::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            // This catch has to stay above the Throwable catch. CancellationException is itself a
            // Throwable, so with the order swapped a cancelled call would come back as an ordinary
            // failure value and the cancelled coroutine would carry on.
            throw e
        } catch (e: Throwable) {
            // No status is given for a thrown error. A network error and a decode error can only
            // be told apart through the throwable.
            RTCPMeetingsResponse.failure<ClientTokenResponse?>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * skipWaitingRoom is a String, not a Boolean. It is forwarded unchanged, along with the audio,
     * video and reconnect flags and the display name.
     */
    internal suspend fun startMeeting(
        conferenceId: String, title: String, displayName: String?, audioEnabled: Boolean,
        videoEnabled: Boolean, sessionId: String, audioOnly: Boolean
    ): RTCPMeetingsResponse<Unit> {
        // All seven arguments reach the handler in the order declared. displayName is the only
        // nullable one and is passed through as given, null included.
        return try {
            val response =
                meetingsAPIHandler.startMeeting(conferenceId, title, displayName, audioEnabled, videoEnabled, sessionId, audioOnly)
            // The branch depends only on the status. The failure path never reads the body, so any
            // error text the server puts in the body does not appear in the result.
            if (response.status.isSuccess()) {
                // The type argument is Unit while the value passed can be null. That only compiles
                // because success takes its data as nullable, so callers of the Unit methods see
                // null after an empty body and Unit after a decoded one.
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        // The decoded value is Unit and carries nothing for the caller. A
                        // non-empty body must still decode as Unit under rtcpJson, or a success
                        // status comes back as a throwable failure.
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // Worked case: status 403 with description "Forbidden" gives Error(403,
                // Data("Forbidden", "Unit failure")). The second text names the result type, not
                // the operation, so every Unit call produces the same text and only the calling
                // site tells them apart.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            // Rethrown unchanged, so the caller's coroutine scope sees the cancellation rather
            // than a result value.
            throw e
        } catch (e: Throwable) {
            // Errors from the handler call, from reading the body and from the decode all end
            // here. The failure has no status code, even when a success status had already arrived
            // before the decode failed.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Takes the same flags as startMeeting but no display name. skipWaitingRoom is again a String
     * forwarded as is.
     */
    internal suspend fun joinMeeting(
        conferenceId: String, displayName: String?, audioEnabled: Boolean, videoEnabled: Boolean,
        sessionId: String, audioOnly: Boolean
    ): RTCPMeetingsResponse<Unit> {
        // The argument list is startMeeting's without the title. The six values go to the handler
        // in the order declared.
        return try {
            val response =
                meetingsAPIHandler.joinMeeting(conferenceId, displayName, audioEnabled, videoEnabled, sessionId, audioOnly)
            // The same status check decides the outcome as in the other methods, so a change to
            // what isSuccess accepts shifts the result of every call here at once.
            if (response.status.isSuccess()) {
                // Success keeps both the numeric status and the headers converted to a map. The
                // two failure paths below drop the headers.
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // The response headers are not passed on this path. A caller that needs a header
                // from a rejected join cannot get it from this result.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            // Without this rethrow, a cancelled join would be reported as a failure and the caller
            // could not tell it from a network error.
            throw e
        } catch (e: Throwable) {
            // The failure type argument is inferred from the declared return type Unit? here, and
            // it matches the explicit form used elsewhere.
            RTCPMeetingsResponse.failure(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * On success with a non-empty body, the data is a RequestToJoinResponse. An empty body gives
     * null data, so callers must handle null on success as well.
     */
    internal suspend fun requestToJoinMeeting(
        conferenceId: String, displayName: String?, sessionId: String
    ): RTCPMeetingsResponse<RequestToJoinResponse?> {
        // conferenceId, displayName and sessionId are forwarded in that order. displayName may be
        // null and is not replaced with a default here.
        return try {
            val response =
                meetingsAPIHandler.requestToJoinMeeting(conferenceId, displayName, sessionId)
            if (response.status.isSuccess()) {
                // The type arguments of success and failure are inferred here from the declared
                // return type RequestToJoinResponse?, unlike the explicit forms in the Unit
                // methods. Changing the return type therefore changes what both branches build.
                RTCPMeetingsResponse.success(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        // The serializer is passed explicitly, so the decode is tied to
                        // RequestToJoinResponse regardless of inference. JSON that does not fit
                        // that class under rtcpJson's settings throws, and the catch turns it into
                        // a failure.
                        rtcpJson.decodeFromString(
                            RequestToJoinResponse.serializer(),
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // The canonical text here is "RequestToJoinResponse failure", built from the
                // class's simple name.
                RTCPMeetingsResponse.failure(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                RequestToJoinResponse::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            // Cancellation passes straight through, as in every method of this class.
            throw e
        } catch (e: Throwable) {
            // Worked case: if the handler call throws a timeout exception, the result is
            // Error(cause = that exception), with no response code and no headers.
            RTCPMeetingsResponse.failure(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Same as requestToJoinMeeting, but the body decodes as MeetingDetailsResponse. An empty
     * success body yields null details, not an error.
     */
    internal suspend fun getMeetingDetails(conferenceId: String): RTCPMeetingsResponse<MeetingDetailsResponse?> {
        // Only the meeting id is sent. Nothing is cached or reused here, so every call goes to the
        // handler again.
        return try {
            val response =
                meetingsAPIHandler.getMeetingDetails(conferenceId)
            // A success status alone is not enough for non-null details. The body must also be
            // non-empty and must decode.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        // Worked case: status 200 with a JSON object body gives success(details,
                        // 200, headers), where details is the decoded MeetingDetailsResponse. If
                        // the same status comes with an empty body, details is null.
                        rtcpJson.decodeFromString(
                            MeetingDetailsResponse.serializer(),
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // The failure text here is "MeetingDetailsResponse failure", which lets log
                // readers tell this call's rejections apart from the Unit calls, whose text is
                // shared.
                RTCPMeetingsResponse.failure(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                MeetingDetailsResponse::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The inferred failure type matches the MeetingDetailsResponse? return type, so this
            // wrapper fits the declared result without a cast.
            RTCPMeetingsResponse.failure(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * The sdp text is forwarded unchanged. is_exclude_audio goes to the handler along with the
     * mode and target.
     */
    internal suspend fun sendOfferSDP(
        conferenceId: String, mode: MeetingConnectionMode, description: String,
        iceCandidate: String, isRestart: Boolean
    ): RTCPMeetingsResponse<Unit> {
        // The SDP description and the ICE candidate each go out as a single string, followed by
        // the connection mode and the restart flag, in the declared order. Neither string is
        // parsed or checked here.
        return try {
            val response = meetingsAPIHandler.sendOfferSDP(conferenceId, mode, description, iceCandidate, isRestart)
            if (response.status.isSuccess()) {
                // The explicit Unit type argument fixes the success type whatever the decode
                // returns.
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        // A non-empty body is read with the Unit serializer. A body of {} decodes
                        // to Unit and gives a success with Unit data, and a body the serializer
                        // rejects turns the success status into a thrown failure.
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // Worked case: status 409 with description "Conflict" gives Error(409,
                // Data("Conflict", "Unit failure")), and 409 is also passed as the response's own
                // status.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // A failure here means no usable response was obtained. A failure from the else branch
            // means the server answered with a non-success status. Callers can tell the two apart
            // by whether a response code is set.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Unlike sendOfferSDP, this takes no exclude flag. Only the meeting, mode, target and sdp
     * reach the handler.
     */
    internal suspend fun sendAnswerSDP(
        conferenceId: String, mode: MeetingConnectionMode, description: String,
        iceCandidate: String
    ): RTCPMeetingsResponse<Unit> {
        // There is no restart flag here. The connection mode, description and ICE candidate follow
        // the meeting id to the handler in the order declared.
        return try {
            val response = meetingsAPIHandler.sendAnswerSDP(conferenceId, mode, description, iceCandidate)
            if (response.status.isSuccess()) {
                // An empty answer body is treated as a plain acknowledgement and gives success
                // with null data.
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // The same failure text as every other Unit call, so the status code and
                // description are the only parts specific to this rejection.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The throwable is kept as the failure's cause, so the original exception type and
            // message remain available to the caller.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }


    /**
     * Takes only the meeting id. No per-user list is built or checked here.
     */
    internal suspend fun approveAllJoinRequest(
        conferenceId: String
    ): RTCPMeetingsResponse<Unit> {
        // The handler is called with the meeting id alone. No list of requests is built, filtered
        // or checked here before the call.
        return try {
            val response =
                meetingsAPIHandler.approveAllJoinRequest(conferenceId)
            // Whatever the server returns on success, only whether the body is empty and whether
            // it decodes as Unit affect the result.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // A non-success status is reported as a failure value, not thrown, so callers have
                // to inspect the result to learn that the approval was refused.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Acts on one user. The pairing with rejectJoinRequest is by name only; both forward meetingId
     * and userId unchanged.
     */
    internal suspend fun approveJoinRequest(
        conferenceId: String, peerId: String
    ): RTCPMeetingsResponse<Unit> {
        // conferenceId and peerId go to the handler in that order. Both are non-null Strings, and
        // neither is checked for emptiness here.
        return try {
            val response =
                meetingsAPIHandler.approveJoinRequest(conferenceId, peerId)
            // Worked case: status 204 with an empty body gives success(null, 204, headers),
            // provided isSuccess accepts 204.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any throwable other than cancellation becomes the cause of a failure, including
            // errors raised while reading the body.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Forwards hostId and userId in that order after meetingId. Both are plain Strings, so
     * swapping them at a call site goes unnoticed.
     */
    internal suspend fun assignHost(
        conferenceId: String, peerId: String, sessionId: String
    ): RTCPMeetingsResponse<Unit> {
        // conferenceId, peerId and sessionId are forwarded by position. All three are non-null
        // Strings, so the compiler cannot catch two of them swapped at a call site.
        return try {
            val response =
                meetingsAPIHandler.assignHost(conferenceId, peerId, sessionId)
            // Only the status decides between the two branches. The body is read only on the
            // success branch.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // The status value is placed both inside the Error and as the response's own
                // status, so either one can be read for the code.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged. Its counterpart removeFromSpotlight takes the same
     * arguments.
     */
    internal suspend fun bringToSpotlight(
        conferenceId: String, peerId: String
    ): RTCPMeetingsResponse<Unit> {
        // conferenceId and peerId go to the handler in that order, the same pair
        // removeFromSpotlight forwards.
        return try {
            val response =
                meetingsAPIHandler.bringToSpotlight(conferenceId, peerId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // Here the failure type argument is left to inference from the Unit return type.
                // It produces the same RTCPMeetingsResponse<Unit> as the explicit form in the
                // neighbouring methods.
                RTCPMeetingsResponse.failure(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Network errors and decode errors both end up here, with no status attached.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Takes only the meeting id. A success status with an empty body gives success with null data.
     */
    internal suspend fun endMeeting(
        conferenceId: String
    ): RTCPMeetingsResponse<Unit> {
        // The meeting id is the only input. Nothing here checks whether the meeting exists or is
        // running before the request goes out.
        return try {
            val response = meetingsAPIHandler.endMeeting(conferenceId)
            // A rejection from the server comes back through the else branch as a value. This
            // method does not retry or throw.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // Worked case: status 401 with description "Unauthorized" gives Error(401,
                // Data("Unauthorized", "Unit failure")).
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // If the request throws, the caller gets a failure wrapping that throwable and no
            // status code.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * clientToken is required, but leaveToAll may be omitted.
     */
    internal suspend fun leaveMeeting(
        conferenceId: String, hostId: String?, sessionId: String
    ): RTCPMeetingsResponse<Unit> {
        // conferenceId, hostId and sessionId reach the handler in the order declared. hostId is
        // nullable and is passed through as given, null included.
        return try {
            // The handler takes leaveToAll before clientToken, the reverse of this method's own
            // parameter order. Keep both lists in step if either changes. leaveToAll defaults to
            // null and is forwarded as null.
            val response = meetingsAPIHandler.leaveMeeting(conferenceId, hostId, sessionId)
            // On success the headers are passed along as a map from each header name to its list
            // of values.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any throwable other than cancellation is turned into a failure value rather than
            // thrown.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged. Its counterpart removeCoHost takes the same
     * arguments.
     */
    internal suspend fun makeCoHost(
        conferenceId: String, peerId: String
    ): RTCPMeetingsResponse<Unit> {
        // conferenceId and peerId go to the handler in that order, the same pair removeCoHost
        // forwards.
        return try {
            val response =
                meetingsAPIHandler.makeCoHost(conferenceId, peerId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // Both cases are built the same way as in makeCoHost's counterpart, so only the
                // handler method differs between granting and removing the co-host role.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * participantIds may be null and is forwarded as null. An empty list is also forwarded as is;
     * neither case is turned into the other here.
     */
    internal suspend fun muteAllOrAskUnMuteAll(
        conferenceId: String, isMuted: Boolean, excludedIds: List<String>, unmuteRestricted: Boolean
    ): RTCPMeetingsResponse<Unit> {
        // excludedIds is a non-null list passed as is, so an empty list reaches the handler
        // unchanged. isMuted and unmuteRestricted follow it in the order declared.
        return try {
            val response = meetingsAPIHandler.muteAllOrAskUnMuteAll(conferenceId, isMuted, excludedIds, unmuteRestricted)
            if (response.status.isSuccess()) {
                // When the status is accepted, the result depends only on the body: empty gives
                // null data, and a body the Unit serializer accepts gives Unit.
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The list and flags are not echoed in the failure, so a caller that needs them must
            // keep its own copy.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * userId may be null and is forwarded unchanged together with the clearOne and askUnMute
     * flags.
     */
    internal suspend fun muteOrAskUnMute(
        conferenceId: String, peerId: String, isMuted: Boolean, unmuteRestricted: Boolean
    ): RTCPMeetingsResponse<Unit> {
        // peerId is a non-null String here, followed by the isMuted and unmuteRestricted flags in
        // the order declared.
        return try {
            val response = meetingsAPIHandler.muteOrAskUnMute(conferenceId, peerId, isMuted, unmuteRestricted)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // A non-success status gives a failure with no headers and no body text, only the
                // code and its description.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged, the same pair approveJoinRequest takes.
     */
    internal suspend fun rejectJoinRequest(
        conferenceId: String, peerId: String
    ): RTCPMeetingsResponse<Unit> {
        // conferenceId and peerId go to the handler in that order, the same pair
        // approveJoinRequest forwards.
        return try {
            val response =
                meetingsAPIHandler.rejectJoinRequest(conferenceId, peerId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // A rejected rejection request looks identical to any other Unit failure apart
                // from the status code and description.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged, the same pair makeCoHost takes.
     */
    internal suspend fun removeCoHost(
        conferenceId: String, peerId: String
    ): RTCPMeetingsResponse<Unit> {
        // conferenceId and peerId go to the handler in that order.
        return try {
            val response =
                meetingsAPIHandler.removeCoHost(conferenceId, peerId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The throwable is wrapped unchanged. No status is recorded, even if part of a
            // response had been received.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged, the same pair bringToSpotlight takes.
     */
    internal suspend fun removeFromSpotlight(
        conferenceId: String, peerId: String
    ): RTCPMeetingsResponse<Unit> {
        // conferenceId and peerId go to the handler in that order.
        return try {
            val response =
                meetingsAPIHandler.removeFromSpotlight(conferenceId, peerId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // Worked case: status 404 with description "Not Found" gives Error(404, Data("Not
                // Found", "Unit failure")).
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * The single Boolean is forwarded as is; both restrict and unrestrict go through this one
     * call.
     */
    internal suspend fun restrictOrUnRestrictUnMute(
        conferenceId: String, unmuteRestricted: Boolean
    ): RTCPMeetingsResponse<Unit> {
        // A single Boolean selects the direction. true and false both go through this one handler
        // call, with nothing else changed here.
        return try {
            val response =
                meetingsAPIHandler.restrictOrUnRestrictUnMute(conferenceId, unmuteRestricted)
            // Whether the restriction took effect is judged only by the status and the body
            // decode. No state is updated in this class either way.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * audioview_mode and is_rqstd are forwarded unchanged after meetingId.
     */
    internal suspend fun sendAVStatus(
        conferenceId: String, mode: AVStatusMode, isMuted: Boolean
    ): RTCPMeetingsResponse<Unit> {
        // mode is an AVStatusMode and isMuted a Boolean. Both follow the meeting id to the handler
        // in the order declared.
        return try {
            val response =
                meetingsAPIHandler.sendAVStatus(conferenceId, mode, isMuted)
            // A success with null data and a success with Unit data both mean the server accepted
            // the status. Only an empty body produces the null.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The failure here holds only the cause, so the status code inside the Error stays
            // unset.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * The candidates list is not checked here: an empty list is still sent. Both exclude flags are
     * forwarded with it.
     */
    internal suspend fun sendIceCandidates(
        conferenceId: String, mode: MeetingConnectionMode,
        iceCandidates: List<String>, isUpstream: Boolean, isIceRestart: Boolean
    ): RTCPMeetingsResponse<Unit> {
        // The iceCandidates list is passed whole, with no filtering or size check, so an empty
        // list is still sent. The isUpstream and isIceRestart flags follow it.
        return try {
            val response = meetingsAPIHandler.sendIceCandidates(conferenceId, mode, iceCandidates, isUpstream, isIceRestart)
            // As in every method here, the status test runs before the body is read, so a failed
            // status never triggers a decode.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // All of the candidates count as rejected together, since one request carries the
                // whole list and one status answers it.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Forwards the mode and target unchanged. The screen-share variant takes a from value instead
     * of a mode.
     */
    internal suspend fun sendReconnection(
        conferenceId: String, mode: MeetingConnectionMode, sessionId: String
    ): RTCPMeetingsResponse<Unit> {
        // The connection mode and sessionId are forwarded unchanged after the meeting id.
        return try {
            val response =
                meetingsAPIHandler.sendReconnection(conferenceId, mode, sessionId)
            // The same success path as the other Unit calls: an empty body gives null data, and a
            // body the Unit serializer accepts gives Unit.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // A reconnection attempt that throws comes back as a failure value. Any retry decision
            // belongs to the caller.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Unlike sendAnswerSDP, this takes a from value and no mode. The sdp text is forwarded
     * unchanged.
     */
    internal suspend fun sendScreenShareAnswerSDP(
        conferenceId: String, peerId: String, description: String, iceCandidate: String
    ): RTCPMeetingsResponse<Unit> {
        // A peerId takes the place of the connection mode. The description and ICE candidate
        // strings follow it, forwarded unchanged.
        return try {
            val response =
                meetingsAPIHandler.sendScreenShareAnswerSDP(conferenceId, peerId, description, iceCandidate)
            // The numeric status is passed as an Int taken from the status object, in both the
            // success and the failure results.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // The failure text names Unit, not screen sharing, so it matches sendAnswerSDP's
                // failures exactly.
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Takes a target but no mode or exclude flags. An empty candidates list is still forwarded.
     */
    internal suspend fun sendScreenShareIceCandidates(
        conferenceId: String, peerId: String, iceCandidates: List<String>
    ): RTCPMeetingsResponse<Unit> {
        // peerId and the candidate list follow the meeting id. There is no mode or flag here, and
        // an empty list is still forwarded.
        return try {
            val response =
                meetingsAPIHandler.sendScreenShareIceCandidates(conferenceId, peerId, iceCandidates)
            // Only the status and the body decide the result. The list itself plays no part after
            // it is sent.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any error while sending the list becomes one failure for the whole list.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }

    /**
     * Takes from and to values, the same pair as sendScreenShareAnswerSDP but without an sdp.
     */
    internal suspend fun sendScreenShareReconnection(
        conferenceId: String, peerId: String, sessionId: String
    ): RTCPMeetingsResponse<Unit> {
        // conferenceId, peerId and sessionId are forwarded by position. All three are non-null
        // Strings.
        return try {
            val response =
                meetingsAPIHandler.sendScreenShareReconnection(conferenceId, peerId, sessionId)
            // Success and failure are built exactly as in sendReconnection, so callers can handle
            // both reconnection results with the same code.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit>(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // A thrown error gives the same cause-only failure as in the other reconnection call.
            RTCPMeetingsResponse.failure<Unit>(
                RTCPMeetingsResponse.Error(
                    cause = e,
                )
            )
        }
    }


    /**
     * Values are taken by position: index 0, 1 and 2 go to the handler in that order, and any
     * further values are ignored. With fewer than three values, the index access below throws
     * ArrayIndexOutOfBoundsException. That happens inside the try, so the caller gets a failure
     * holding only the throwable, not an exception.
     */
    suspend fun updateClientToken(vararg arrayOf: String): RTCPMeetingsResponse<UpdateClientTokenResponse?> {
        // This method has no internal modifier, but it is a member of an internal class, so it is
        // still only reachable within the module.
        return try {
            // Nothing here names the three positions, so values swapped at the call site reach the
            // handler swapped. They must follow the handler's parameter order.
            val response = meetingsAPIHandler.updateClientToken(arrayOf[0], arrayOf[1],arrayOf[2])
            // A missing argument never gets this far. The index access above throws first and goes
            // straight to the catch.
            if (response.status.isSuccess()) {
                // Unlike the explicit serializer calls above, this decode takes its serializer
                // from the reified type parameter. The type arguments of success and failure are
                // inferred from the UpdateClientTokenResponse? return type.
                RTCPMeetingsResponse.success(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        // A body that does not decode as UpdateClientTokenResponse throws here.
                        // The catch below turns that into a throwable failure even though the
                        // status passed isSuccess.
                        rtcpJson.decodeFromString<UpdateClientTokenResponse>(response.bodyAsText())
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                // Error.Data gets the status description as its code and "UpdateClientTokenResponse
                // failure" as its message.
                RTCPMeetingsResponse.failure(
                    RTCPMeetingsResponse.Error(
                        responseCode = response.status.value,
                        data = RTCPMeetingsResponse.Error.Data(
                            response.status.description,
                            UpdateClientTokenResponse::class.simpleName + " failure"
                        )
                    ), response.status.value
                )
            }
        } catch (e: CancellationException) {
            // As elsewhere, only cancellation escapes this method as an exception.
            throw e
        } catch (e: Throwable) {
            // Of all the methods here, this is the only one whose catch can also receive an index
            // error from too few arguments, alongside network and decode errors.
            RTCPMeetingsResponse.failure(
                RTCPMeetingsResponse.Error(
                    cause = e
                )
            )
        }
    }

}
