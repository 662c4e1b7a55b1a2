/*
 * Calls two endpoints on a WMS server over HTTPS and wraps each reply in an RTCPMeetingsResponse.
 * One Ktor client is built on first use, and every request it sends carries an Authorization
 * header from the credentials supplier and a JSON content type. registerClient and startWMSPolling
 * differ only in path. Each sends every map entry as a query parameter and decodes a non-empty
 * success body as a list. A non-success status becomes a failure, and so does any thrown error.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.RTCPWMSResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.WMSCredentials
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsResponse
import com.zoho.rtcplatform.meetingsclient.domain.isSuccess
import com.zoho.rtcplatform.meetingsclient.domain.rtcpJson
import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.toMap
import kotlinx.serialization.decodeFromString

internal class WMSAPIHandler(
    private val wmsUrl: String,
    private val getCredentials: () -> WMSCredentials
) {
    // Adds the scheme when wmsUrl does not already start with one.
    private val prefix: String
        get() = if (wmsUrl.startsWith("https")) ""
        else "https://"
    /**
     * The client is created on the first call, so getCredentials is not touched while the handler
     * is only constructed.
     */
    private val httpClient by lazy {
        HttpClient {
            install(ContentNegotiation) {
                json(rtcpJson)
            }
            install(HttpTimeout) {
                // All three limits are 60 seconds; a request that exceeds one throws, and the
                // catch in each method turns that into a failure.
                socketTimeoutMillis = 60000
                requestTimeoutMillis = 60000
                connectTimeoutMillis = 60000
            }
            install(DefaultRequest) {
                // This block runs for each request, so the current token from getCredentials is
                // used on every call rather than one fixed when the client was built.
                val credentials = getCredentials()
                header(HttpHeaders.Authorization, "${credentials.tokenType} ${credentials.accessToken}")
                header(HttpHeaders.ContentType, ContentType.Application.Json.toString())
            }
            install(Logging) {
                // The plugin is installed but logs nothing at this level.
                level = LogLevel.NONE
            }
        }
    }

    internal suspend fun registerClient(
        paramMap: Map<String, String>,
    ): RTCPMeetingsResponse<List<RTCPWMSResponse>?> = try {
        val response = httpClient.get(prefix + wmsUrl + "/wmssrv/register") {
            paramMap.forEach {
                parameter(it.key, it.value)
            }
        }
        // Any success status with an empty body gives a success with null data, while a body of
        // "[]" gives an empty list.
        if (response.status.isSuccess()) RTCPMeetingsResponse.success<List<RTCPWMSResponse>?>(
            data = if (response.bodyAsText().isNotEmpty()) rtcpJson.decodeFromString<List<RTCPWMSResponse>?>(
                response.bodyAsText()
            ) else null,
            responseCode = response.status.value,
            headers = response.headers.toMap()
        ) else RTCPMeetingsResponse.failure(
            error = RTCPMeetingsResponse.Error(
                responseCode = response.status.value,
                data = RTCPMeetingsResponse.Error.Data(
                    response.status.description,
                    List::class.simpleName + " failure"
                ),
            ), responseCode = response.status.value
        )
    } catch (e: Throwable) {
        // Connection, timeout and JSON decoding errors all land here, as a failure with no
        // response code or data, carrying only the throwable.
        RTCPMeetingsResponse.failure(error = RTCPMeetingsResponse.Error(null, null, e))
    }

    internal suspend fun startWMSPolling(
        paramMap: Map<String, String>,
    ): RTCPMeetingsResponse<List<RTCPWMSResponse>?> {
        Log.d(message = "startWMSPolling called")
        return try {
            val response = httpClient.get(prefix + wmsUrl + "/wmssrv/wmsevent") {
                paramMap.forEach {
                    parameter(it.key, it.value)
                }
            }
            // Same success and failure mapping as registerClient, only against the event path.
            if (response.status.isSuccess()) RTCPMeetingsResponse.success<List<RTCPWMSResponse>?>(
                data = if (response.bodyAsText().isNotEmpty()) rtcpJson.decodeFromString<List<RTCPWMSResponse>?>(
                    response.bodyAsText()
                ) else null,
                responseCode = response.status.value,
                headers = response.headers.toMap()
            ) else RTCPMeetingsResponse.failure(
                error = RTCPMeetingsResponse.Error(
                    responseCode = response.status.value,
                    data = RTCPMeetingsResponse.Error.Data(
                    response.status.description,
                    List::class.simpleName + " failure"
                    ),
                ), responseCode = response.status.value
            )
        } catch (e: Throwable) {
            RTCPMeetingsResponse.failure(error = RTCPMeetingsResponse.Error(null, null, e))
        }
    }

}
