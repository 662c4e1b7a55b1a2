/*
 * Exposes the meeting service's REST endpoints as suspend calls that share one lazily built Ktor
 * HttpClient. Each method joins a path under baseUrl, adds an auth header and sometimes a
 * session_id header, and builds a JsonObject body that the ContentNegotiation plugin serializes
 * with rtcpJson. The raw HttpResponse comes back unchecked, so callers handle status codes and
 * decode bodies. The two token methods take their credentials as arguments. Every other call reads
 * getClientAccessToken at the moment the request is built, so it picks up whatever token is
 * current.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.entities.AVStatusMode
import com.zoho.rtcplatform.meetingsclient.domain.entities.MeetingConnectionMode
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.rtcpJson
import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * getTimeMillis supplies the "time" field of the mute and AV-status bodies. getClientAccessToken
 * is invoked once per request, not once per handler.
 */
internal class MeetingsAPIHandler(
    private val baseUrl: String,
    private val userAgent: String,
    private val packageName: String,
    private val getTimeMillis: () -> Long,
    private val getClientAccessToken: () -> String
) {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
     * client. Nothing here closes it, so it lives as long as this handler.
     */
    private val httpClient: HttpClient by lazy {
        HttpClient {
            install(ContentNegotiation) {
                // Lets setBody accept a JsonObject directly; rtcpJson turns it into the request
                // text.
                json(rtcpJson)
            }
            // Ktor treats Long.MAX_VALUE as an infinite timeout. With these settings a stalled
            // request waits until the caller's coroutine is cancelled.
            install(HttpTimeout) {
                requestTimeoutMillis = Long.MAX_VALUE
                socketTimeoutMillis = Long.MAX_VALUE
                connectTimeoutMillis = Long.MAX_VALUE
            }
            // The DefaultRequest block runs for each request, so these headers go on every call,
            // including body-less POST and DELETE requests.
            install(DefaultRequest) {
                header(HttpHeaders.ContentType, ContentType.Application.Json)
                header(HttpHeaders.Accept, "application/json")
                // Asks the server for an uncompressed body, since no decompression plugin is
                // installed.
                header(HttpHeaders.AcceptEncoding, "identity")
                // An empty userAgent or packageName throws RTCPMeetingsClientException when a
                // request is being built. The exception reaches the caller of whichever API method
                // was invoked.
                header(HttpHeaders.UserAgent, userAgent.takeIf {
                    it.isNotEmpty()
                } ?: throw RTCPMeetingsClientException("User agent must not be empty"))
                header("x-bundle-id", packageName.takeIf {
                    it.isNotEmpty()
                } ?: throw RTCPMeetingsClientException("Package name must not be empty"))
            }
            // INFO logs request lines and response statuses but not headers, so token headers stay
            // out of the log.
            install(Logging) {
                level = LogLevel.INFO
            }
        }
    }

    /**
     * Authenticates with the access key instead of a client token, since no client token exists
     * yet. callkey and clientotp go in the query string, where parameter() URL-encodes them.
     */
    internal suspend fun getClientTokenAfterValidation(
        userId: String, callKey: String, clientOtp: String, accessKey: String
    ): HttpResponse = httpClient.get {
        url("$baseUrl/_wmsrtc/v2/users/${userId}/validate")
        header("x-rtcp-access-key", accessKey)
        parameter("callkey", callKey)
        parameter("clientotp", clientOtp)
    }

    /**
     * Sends the supplied token instead of getClientAccessToken, so it works before the supplier
     * holds a value.
     */
    internal suspend fun updateClientToken(
        userId: String, accessToken: String, callKey: String
    ): HttpResponse = httpClient.get {
        url("$baseUrl/_wmsrtc/v2/users/${userId}/updateclienttoken")
        header("x-client-access-token", accessToken)
        parameter("callkey", callKey)
    }

    internal suspend fun getMeetingDetails(conferenceId: String): HttpResponse = httpClient.get {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}")
        header("x-client-access-token", getClientAccessToken())
    }

    /**
     * The muted flags are the inverse of the enabled flags. For example, audioEnabled=true,
     * videoEnabled=false, audioOnly=false gives type "video", audio.muted=false and
     * video.muted=true. With audioOnly=true the type is "audio" and the video object is left out
     * entirely. A null displayName drops "dname".
     */
    internal suspend fun startMeeting(
        conferenceId: String, title: String, displayName: String?, audioEnabled: Boolean,
        videoEnabled: Boolean, sessionId: String, audioOnly: Boolean
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/initiate")
        header("x-client-access-token", getClientAccessToken())
        header("session_id", sessionId)
        setBody(buildJsonObject {
            put("title", title)
            displayName?.let { put("dname", it) }
            put("type", if (audioOnly) "audio" else "video")
            put("conference_mode", "smart")
            put("connection_mode", "unified")
            put("enable_mixing", true)
            put("data_mode", "audiovideo")
            put("participant_count", 1000)
            put("audio", buildJsonObject {
                put("muted", !audioEnabled)
            })
            if (!audioOnly) put("video", buildJsonObject {
                put("muted", !videoEnabled)
            })
        })
    }

    /**
     * Uses PUT, and names its media field "connection_type" where startMeeting uses "type". The
     * muted and audioOnly rules match startMeeting.
     */
    internal suspend fun joinMeeting(
        conferenceId: String, displayName: String?, audioEnabled: Boolean, videoEnabled: Boolean,
        sessionId: String, audioOnly: Boolean
    ): HttpResponse = httpClient.put {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/join")
        header("x-client-access-token", getClientAccessToken())
        header("session_id", sessionId)
        setBody(buildJsonObject {
            displayName?.let { put("dname", it) }
            put("connection_type", if (audioOnly) "audio" else "video")
            put("conference_mode", "smart")
            put("data_mode", "audiovideo")
            put("member_type", MemberType.ACTIVE.value)
            put("audio", buildJsonObject {
                put("muted", !audioEnabled)
            })
            if (!audioOnly) put("video", buildJsonObject {
                put("muted", !videoEnabled)
            })
        })
    }

    /**
     * With a null displayName the body is the empty object {}.
     */
    internal suspend fun requestToJoinMeeting(
        conferenceId: String, displayName: String?, sessionId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/requesttojoin")
        header("x-client-access-token", getClientAccessToken())
        header("session_id", sessionId)
        setBody(buildJsonObject {
            displayName?.let { put("dname", it) }
        })
    }

    /**
     * No body is sent; the conference and peer IDs in the path are the whole request.
     */
    internal suspend fun approveJoinRequest(
        conferenceId: String, peerId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/approvejoin")
        header("x-client-access-token", getClientAccessToken())
    }

    internal suspend fun rejectJoinRequest(
        conferenceId: String, peerId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/rejectjoin")
        header("x-client-access-token", getClientAccessToken())
    }

    /**
     * Applies to every pending request in the conference rather than one peer, so it takes no
     * peerId.
     */
    internal suspend fun approveAllJoinRequest(
        conferenceId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/approveall")
        header("x-client-access-token", getClientAccessToken())
    }

    /**
     * Same URL as getMeetingDetails; only the DELETE method makes this end the conference.
     */
    internal suspend fun endMeeting(
        conferenceId: String
    ): HttpResponse = httpClient.delete {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}")
        header("x-client-access-token", getClientAccessToken())
    }

    /**
     * A body carrying host_id is set only when hostId is non-null; otherwise the POST carries no
     * body at all.
     */
    internal suspend fun leaveMeeting(
        conferenceId: String, hostId: String?, sessionId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/leave")
        header("x-client-access-token", getClientAccessToken())
        header("session_id", sessionId)
        hostId?.let {
            setBody(buildJsonObject {
                put("host_id", it)
            })
        }
    }

    /**
     * Unlike the co-host and spotlight calls, this one also sends the session_id header.
     */
    internal suspend fun assignHost(
        conferenceId: String, peerId: String, sessionId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/host")
        header("x-client-access-token", getClientAccessToken())
        header("session_id", sessionId)
    }

    /**
     * Adding and removing a co-host share one path; POST adds and DELETE (removeCoHost) removes.
     * Spotlight follows the same pattern.
     */
    internal suspend fun makeCoHost(
        conferenceId: String, peerId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/cohost")
        header("x-client-access-token", getClientAccessToken())
    }

    internal suspend fun removeCoHost(
        conferenceId: String, peerId: String
    ): HttpResponse = httpClient.delete {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/cohost")
        header("x-client-access-token", getClientAccessToken())
    }

    internal suspend fun bringToSpotlight(
        conferenceId: String, peerId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/spotlight")
        header("x-client-access-token", getClientAccessToken())
        // Fixed flags: speakers keep their audio while their video is restricted.
        setBody(buildJsonObject {
            put("restrict_speakers_audio", false)
            put("restrict_speakers_video", true)
        })
    }

    internal suspend fun removeFromSpotlight(
        conferenceId: String, peerId: String
    ): HttpResponse = httpClient.delete {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/spotlight")
        header("x-client-access-token", getClientAccessToken())
    }

    /**
     * isMuted=true asks the server to mute the peer, false asks the peer to unmute. The time is
     * read from getTimeMillis while the body is built.
     */
    internal suspend fun muteOrAskUnMute(
        conferenceId: String, peerId: String, isMuted: Boolean, unmuteRestricted: Boolean
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/mute")
        header("x-client-access-token", getClientAccessToken())
        setBody(buildJsonObject {
            put("audio", buildJsonObject {
                put("muted", isMuted)
            })
            put("time", getTimeMillis())
            put("unmute_restricted", unmuteRestricted)
        })
    }

    internal suspend fun muteAllOrAskUnMuteAll(
        conferenceId: String, isMuted: Boolean, excludedIds: List<String>, unmuteRestricted: Boolean
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/mute")
        header("x-client-access-token", getClientAccessToken())
        setBody(buildJsonObject {
            put("audio", buildJsonObject {
                put("muted", isMuted)
            })
            // encodeToString produces JSON text that is stored as a string value, not a nested
            // array. ["a","b"] is sent as the string "[\"a\",\"b\"]", and an empty list as "[]".
            put("excluded_ids", rtcpJson.encodeToString(excludedIds))
            put("time", getTimeMillis())
            put("unmute_restricted", unmuteRestricted)
        })
    }

    /**
     * Only toggles the unmute restriction for audio; no mute state is sent.
     */
    internal suspend fun restrictOrUnRestrictUnMute(
        conferenceId: String, unmuteRestricted: Boolean
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/unmuterestriction")
        header("x-client-access-token", getClientAccessToken())
        setBody(buildJsonObject {
            put("data_mode", "audio")
            put("unmute_restricted", unmuteRestricted)
        })
    }

    /**
     * isRestart picks "restart" over "init". The connection kind comes from mode.value.
     */
    internal suspend fun sendOfferSDP(
        conferenceId: String, mode: MeetingConnectionMode, description: String,
        iceCandidate: String, isRestart: Boolean
    ): HttpResponse = httpClient.put {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/offer")
        header("x-client-access-token", getClientAccessToken())
        setBody(buildJsonObject {
            put("type", if (isRestart) "restart" else "init")
            put("description", description)
            put("ice_candidate", iceCandidate)
            put("connection_type", mode.value)
        })
    }

    /**
     * Per-peer variant of sendAnswerSDP. It targets one sharer's peer path and always uses the
     * SCREEN_SHARE mode and type "init".
     */
    internal suspend fun sendScreenShareAnswerSDP(
        conferenceId: String, peerId: String, description: String, iceCandidate: String
    ): HttpResponse = httpClient.put {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/answer")
        header("x-client-access-token", getClientAccessToken())
        setBody(buildJsonObject {
            put("type", "init")
            put("description", description)
            put("ice_candidate", iceCandidate)
            put("connection_type", MeetingConnectionMode.SCREEN_SHARE.value)
        })
    }

    internal suspend fun sendAnswerSDP(
        conferenceId: String, mode: MeetingConnectionMode, description: String,
        iceCandidate: String
    ): HttpResponse = httpClient.put {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/answer")
        header("x-client-access-token", getClientAccessToken())
        setBody(buildJsonObject {
            put("type", "init")
            put("description", description)
            put("ice_candidate", iceCandidate)
            put("connection_type", mode.value)
        })
    }

    /**
     * Candidates are sent as a single JSON-encoded string, the same way as excluded_ids.
     */
    internal suspend fun sendIceCandidates(
        conferenceId: String, mode: MeetingConnectionMode,
        iceCandidates: List<String>, isUpstream: Boolean, isIceRestart: Boolean
    ): HttpResponse = httpClient.put {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/icecandidate")
        header("x-client-access-token", getClientAccessToken())
        setBody(buildJsonObject {
            // "restart" needs both flags. For example, isIceRestart=true with isUpstream=false
            // still sends "init".
            put("type", if (isIceRestart && isUpstream) "restart" else "init")
            put("ice_candidates", rtcpJson.encodeToString(iceCandidates))
            put("connection_type", mode.value)
            put("is_upstream", isUpstream)
        })
    }

    internal suspend fun sendScreenShareIceCandidates(
        conferenceId: String, peerId: String, iceCandidates: List<String>
    ): HttpResponse = httpClient.put {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/icecandidate")
        header("x-client-access-token", getClientAccessToken())
        setBody(buildJsonObject {
            put("type", "init")
            put("ice_candidates", rtcpJson.encodeToString(iceCandidates))
            put("connection_type", MeetingConnectionMode.SCREEN_SHARE.value)
        })
    }

    /**
     * mode.value becomes the key of the nested object, so one method can report either media
     * kind's muted state.
     */
    internal suspend fun sendAVStatus(
        conferenceId: String, mode: AVStatusMode, isMuted: Boolean
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/updateconnectionstatus")
        header("x-client-access-token", getClientAccessToken())
        setBody(buildJsonObject {
            put(mode.value, buildJsonObject {
                put("muted", isMuted)
            })
            put("time", getTimeMillis())
        })
    }

    /**
     * Re-registers one connection, chosen by mode, under the given session.
     */
    internal suspend fun sendReconnection(
        conferenceId: String, mode: MeetingConnectionMode, sessionId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/reconnect")
        header("x-client-access-token", getClientAccessToken())
        header("session_id", sessionId)
        setBody(buildJsonObject {
            put("connection_type", mode.value)
        })
    }

    /**
     * Screen-share counterpart keyed by peer, with the connection type fixed to SCREEN_SHARE.
     */
    internal suspend fun sendScreenShareReconnection(
        conferenceId: String, peerId: String, sessionId: String
    ): HttpResponse = httpClient.post {
        url("$baseUrl/_wmsrtc/v2/conferences/${conferenceId}/peers/${peerId}/reconnect")
        header("x-client-access-token", getClientAccessToken())
        header("session_id", sessionId)
        setBody(buildJsonObject {
            put("connection_type", MeetingConnectionMode.SCREEN_SHARE.value)
        })
    }
}
