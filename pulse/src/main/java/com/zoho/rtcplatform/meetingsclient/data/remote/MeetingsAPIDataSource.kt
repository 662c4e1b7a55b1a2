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

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.decodeFromString

/**
 * Wraps each MeetingsAPIHandler call in an RTCPMeetingsResponse. Every method catches Throwable,
 * so none of them throws to its caller. Each returns one of three results: a success, a failure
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
     * thrown, including a decode error after a success status, gives a failure holding only the
     * throwable and no status.
     */
    internal suspend fun getClientTokenAfterValidation(
        meetingId:String,
        sessionId:String,
        userId:String,
        token:String
    ): RTCPMeetingsResponse<ClientTokenResponse?> {
        return try {
            val response =
                meetingsAPIHandler.getClientTokenAfterValidation(meetingId,sessionId,userId,token)
            // isSuccess is the domain extension imported above, not a ktor member. Which status
            // codes count as success is decided there.
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<ClientTokenResponse?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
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
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                ClientTokenResponse::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            // No status is given for a thrown error. A network error and a decode error can only
            // be told apart through the throwable.
            RTCPMeetingsResponse.failure<ClientTokenResponse?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * skipWaitingRoom is a String, not a Boolean. It is forwarded unchanged, along with the audio,
     * video and reconnect flags and the display name.
     */
    internal suspend fun startMeeting(
        meetingId:String,
        sessionId:String,
        name:String,
        isAudioOn:Boolean,
        isVideoOn:Boolean,
        skipWaitingRoom:String,
        isReconnect:Boolean
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.startMeeting(meetingId,sessionId,name,isAudioOn, isVideoOn, skipWaitingRoom, isReconnect)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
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
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Takes the same flags as startMeeting but no display name. skipWaitingRoom is again a String
     * forwarded as is.
     */
    internal suspend fun joinMeeting(
        meetingId:String,
        sessionId:String,
        isAudioOn:Boolean,
        isVideoOn:Boolean,
        skipWaitingRoom:String,
        isReconnect:Boolean
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.joinMeeting(meetingId,sessionId, isAudioOn, isVideoOn, skipWaitingRoom, isReconnect)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            // The failure type argument is inferred from the declared return type Unit? here, and
            // it matches the explicit form used elsewhere.
            RTCPMeetingsResponse.failure(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * On success with a non-empty body, the data is a RequestToJoinResponse. An empty body gives
     * null data, so callers must handle null on success as well.
     */
    internal suspend fun requestToJoinMeeting(
        meetingId: String, sessionId: String,
        name: String,
    ): RTCPMeetingsResponse<RequestToJoinResponse?> {
        return try {
            val response =
                meetingsAPIHandler.requestToJoinMeeting(meetingId,sessionId,name)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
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
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                RequestToJoinResponse::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Same as requestToJoinMeeting, but the body decodes as MeetingDetailsResponse. An empty
     * success body yields null details, not an error.
     */
    internal suspend fun getMeetingDetails(
        meetingId: String
    ): RTCPMeetingsResponse<MeetingDetailsResponse?> {
        return try {
            val response =
                meetingsAPIHandler.getMeetingDetails(meetingId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString(
                            MeetingDetailsResponse.serializer(),
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                MeetingDetailsResponse::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * The sdp text is forwarded unchanged. is_exclude_audio goes to the handler along with the
     * mode and target.
     */
    internal suspend fun sendOfferSDP(
        meetingId: String, mode: MeetingConnectionMode, to: String, sdp: String,is_exclude_audio: Boolean
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response = meetingsAPIHandler.sendOfferSDP(meetingId,mode, to, sdp,is_exclude_audio)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Unlike sendOfferSDP, this takes no exclude flag. Only the meeting, mode, target and sdp
     * reach the handler.
     */
    internal suspend fun sendAnswerSDP(
        meetingId: String,
        mode: MeetingConnectionMode,
        to: String,
        sdp: String,
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response = meetingsAPIHandler.sendAnswerSDP(meetingId,mode, to, sdp)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }


    /**
     * Takes only the meeting id. No per-user list is built or checked here.
     */
    internal suspend fun approveAllJoinRequest(
        meetingId: String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.approveAllJoinRequest(meetingId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Acts on one user. The pairing with rejectJoinRequest is by name only; both forward meetingId
     * and userId unchanged.
     */
    internal suspend fun approveJoinRequest(
        meetingId: String,
        userId: String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.approveJoinRequest(meetingId,userId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Forwards hostId and userId in that order after meetingId. Both are plain Strings, so
     * swapping them at a call site goes unnoticed.
     */
    internal suspend fun assignHost(
        meetingId: String,
        hostId:String,
        userId:String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.assignHost(meetingId,hostId,userId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged. Its counterpart removeFromSpotlight takes the same
     * arguments.
     */
    internal suspend fun bringToSpotlight(
        meetingId: String,
        userId:String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.bringToSpotlight(meetingId,userId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Takes only the meeting id. A success status with an empty body gives success with null data.
     */
    internal suspend fun endMeeting(
        meetingId: String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response = meetingsAPIHandler.endMeeting(meetingId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * clientToken is required, but leaveToAll may be omitted.
     */
    internal suspend fun leaveMeeting(
        meetingId: String,
        clientToken:String,
        leaveToAll:String?=null
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            // The handler takes leaveToAll before clientToken, the reverse of this method's own
            // parameter order. Keep both lists in step if either changes. leaveToAll defaults to
            // null and is forwarded as null.
            val response = meetingsAPIHandler.leaveMeeting(meetingId, leaveToAll, clientToken)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged. Its counterpart removeCoHost takes the same
     * arguments.
     */
    internal suspend fun makeCoHost(
        meetingId: String,
        userId:String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.makeCoHost(meetingId,userId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * participantIds may be null and is forwarded as null. An empty list is also forwarded as is;
     * neither case is turned into the other here.
     */
    internal suspend fun muteAllOrAskUnMuteAll(
        meetingId: String,
        shouldClearOne:Boolean,
        participantIds:List<String>?,
        shouldUnMuteAll: Boolean
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response = meetingsAPIHandler.muteAllOrAskUnMuteAll(meetingId, shouldClearOne,participantIds,shouldUnMuteAll)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * userId may be null and is forwarded unchanged together with the clearOne and askUnMute
     * flags.
     */
    internal suspend fun muteOrAskUnMute(
        meetingId: String,
        userId:String?,
        clearOne:Boolean,
        askUnMute:Boolean
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response = meetingsAPIHandler.muteOrAskUnMute(meetingId, userId,clearOne,askUnMute)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged, the same pair approveJoinRequest takes.
     */
    internal suspend fun rejectJoinRequest(
        meetingId: String,
        userId: String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.rejectJoinRequest(meetingId,userId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged, the same pair makeCoHost takes.
     */
    internal suspend fun removeCoHost(
        meetingId: String,
        userId:String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.removeCoHost(meetingId,userId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Forwards meetingId and userId unchanged, the same pair bringToSpotlight takes.
     */
    internal suspend fun removeFromSpotlight(
        meetingId: String,
        userId:String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.removeFromSpotlight(meetingId,userId)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * The single Boolean is forwarded as is; both restrict and unrestrict go through this one
     * call.
     */
    internal suspend fun restrictOrUnRestrictUnMute(
        meetingId: String,
        restrict_user_unmute:Boolean
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.restrictOrUnRestrictUnMute(meetingId,restrict_user_unmute)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * audioview_mode and is_rqstd are forwarded unchanged after meetingId.
     */
    internal suspend fun sendAVStatus(
        meetingId: String,
        audioview_mode:AVStatusMode,
        is_rqstd:Boolean
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.sendAVStatus(meetingId,audioview_mode,is_rqstd)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * The candidates list is not checked here: an empty list is still sent. Both exclude flags are
     * forwarded with it.
     */
    internal suspend fun sendIceCandidates(
        meetingId: String,
        mode: MeetingConnectionMode,
        candidates: List<String>,
        is_exclude_audio:Boolean,
        is_exclude_video:Boolean
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response = meetingsAPIHandler.sendIceCandidates(meetingId,mode, candidates, is_exclude_audio,is_exclude_video)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Forwards the mode and target unchanged. The screen-share variant takes a from value instead
     * of a mode.
     */
    internal suspend fun sendReconnection(
        meetingId: String,
        mode: MeetingConnectionMode,
        to: String,
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.sendReconnection(meetingId,mode, to)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Unlike sendAnswerSDP, this takes a from value and no mode. The sdp text is forwarded
     * unchanged.
     */
    internal suspend fun sendScreenShareAnswerSDP(
        meetingId: String,
        from: String,
        to: String,
        sdp: String
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.sendScreenShareAnswerSDP(meetingId,from, to, sdp)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Takes a target but no mode or exclude flags. An empty candidates list is still forwarded.
     */
    internal suspend fun sendScreenShareIceCandidates(
        meetingId: String,
        to: String,
        candidates: List<String>
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.sendScreenShareIceCandidates(meetingId, to, candidates)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
                )
            )
        }
    }

    /**
     * Takes from and to values, the same pair as sendScreenShareAnswerSDP but without an sdp.
     */
    internal suspend fun sendScreenShareReconnection(
        meetingId: String,
        from: String,
        to: String,
    ): RTCPMeetingsResponse<Unit?> {
        return try {
            val response =
                meetingsAPIHandler.sendScreenShareReconnection(meetingId,from, to)
            if (response.status.isSuccess()) {
                RTCPMeetingsResponse.success<Unit?>(
                    response.bodyAsText().takeIf { it.isNotEmpty() }?.let {
                        rtcpJson.decodeFromString<Unit>(
                            response.bodyAsText(),
                        )
                    },
                    response.status.value,
                    response.headers.toMap(),
                )
            } else {
                RTCPMeetingsResponse.failure<Unit?>(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data =
                            RTCPMeetingsResponse.Error.Data(
                                response.status.description,
                                Unit::class.simpleName + " failure",
                            ),
                    ),
                    response.status.value,
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure<Unit?>(
                RTCPMeetingsResponse.Error(
                    throwable = e,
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
        return try {
            // Nothing here names the three positions, so values swapped at the call site reach the
            // handler swapped. They must follow the handler's parameter order.
            val response = meetingsAPIHandler.updateClientToken(arrayOf[0], arrayOf[1],arrayOf[2])
            if (response.status.isSuccess()) {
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
                // Error.Data gets named arguments here: message is the status description and
                // canonical is "UpdateClientTokenResponse failure".
                RTCPMeetingsResponse.failure(
                    RTCPMeetingsResponse.Error(
                        status = response.status.value,
                        data = RTCPMeetingsResponse.Error.Data(
                            message = response.status.description,
                            canonical = UpdateClientTokenResponse::class.simpleName + " failure"
                        )
                    ), response.status.value
                )
            }
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure(
                RTCPMeetingsResponse.Error(
                    throwable = e
                )
            )
        }
    }

}
