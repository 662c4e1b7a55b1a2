package com.zoho.rtcplatform.meetingsclient.data.wms

import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.RTCPWMSRegisterMsgResponse
import com.zoho.rtcplatform.meetingsclient.data.wms.entities.WMSCredentials
import com.zoho.rtcplatform.meetingsclient.data.wms.wmshandler.RTCPWMSHandler
import com.zoho.rtcplatform.meetingsclient.data.wms.wmshandler.RTCPWMSHandlerProtocol
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.rtcpJson
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResultInternal
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject

/**
 * Manages the lifecycle of a WMS polling session.
 * * This class handles:
 * 1. Registering a client session with the WMS server.
 * 2. Maintaining a long-polling loop to receive real-time events (messages, state updates).
 * 3. Managing sequence numbers (seq) to ensure reliable event delivery.
 * 4. Handling network failures and retries.
 *
 * @property dispatcher The coroutine dispatcher used for network operations and background tasks.
 * @property protocol Provides WMS credentials and configuration (e.g., domain, subdomains).
 * @property token Ticket sent with each polling request.
 * @property isCustomDomain If true, uses the protocol's base URL directly as the WMS URL.
 * @property onNetworkAvailable Lambda used to check if the device has an active internet connection before attempting to poll.
 */
internal class WMSPollingClient (
    private val userId: String,
    private val dispatcher: CoroutineDispatcher,
    private val protocol: RTCPWMSHandlerProtocol,
    private val token: String,
    private val isCustomDomain: Boolean,
    private val onNetworkAvailable: () -> Boolean
) {
    private var operation: Job? = null
    private var pollingRetryIterations = 0
    private var currentSeq = arrayListOf<Int>()
    var wmsRegisterDetails: RTCPWMSRegisterMsgResponse? = null
        private set

    /**
     * The URL is resolved once, at construction, so later changes to the protocol's domain values
     * are not picked up.
     */
    private val wmsHandler = WMSAPIHandler(wmsUrl = getWMSUrl(), getCredentials = { protocol.credentials })

    private val wmsMessageHandler = RTCPWMSHandler(protocol)

    private val coroutineScope = CoroutineScope(dispatcher)

    /**
     * Registration starts as soon as the client is constructed, and its failure is only logged.
     */
    init {
        coroutineScope.launch(dispatcher) {
            val result = registerWMSSession()
            if (!result.isSuccess) {
                val error = result.error as RTCPMeetingsClientResult.Error
                Log.d(message = "registerWMSSession error $error")
            }
        }
    }

    /**
     * Registers a new session with the WMS.
     * * This is typically the first step in the connection lifecycle. Upon success, it:
     * 1. Extracts the registration details (sId, xa) required for polling.
     * 2. Updates the protocol state to indicate polling is active.
     * 3. Automatically kicks off the [startWMSPolling] loop.
     *
     * @return A result wrapper indicating success or the specific failure reason.
     */
    suspend fun registerWMSSession(): RTCPMeetingsClientResult<Unit> {
        val wmsCredentials = protocol.credentials
        val registerSessionParams = getRegisterSessionParams(wmsCredentials)
        val result = wmsHandler.registerClient(registerSessionParams).toRTCPMeetingsClientResultInternal()
        if (result.isSuccess) {
            currentSeq = arrayListOf()
            result.data?.forEach { response ->
                try {
                    response.rtcpBaseWMSMessage?.let {
                        // A message that decodes as registration details supplies the sId and xa
                        // needed for polling. If decoding fails with a serialization or argument
                        // error, the message is passed on as an ordinary event instead, and any
                        // other exception propagates.
                        wmsRegisterDetails = rtcpJson.decodeFromString<RTCPWMSRegisterMsgResponse>(it.toString())
                    }
                } catch (e: Exception) {
                    when (e) {
                        is MissingFieldException,
                        is SerializationException,
                        is IllegalArgumentException,
                            -> response.rtcpBaseWMSMessage?.also { wmsMessageHandler.onMessage(it) }

                        else -> throw e
                    }
                }
                // The seq is recorded for every entry, including the registration message, so the
                // first poll acknowledges it.
                currentSeq.add(response.seq ?: 0)
            }
            // Polling is scheduled before the protocol is told the connection is up.
            startWMSPolling()
            protocol.updatePollingConnection(true)
            return result.copy(Unit)
        }
        @Suppress("UNCHECKED_CAST")
        return result as RTCPMeetingsClientResult<Unit>
    }

    /**
     * Starts the long-polling loop using the registration details obtained via [registerWMSSession].
     *
     * This method:
     * * Constructs event session parameters (session ID, xa, sequence numbers, etc.).
     * * Launches a coroutine job to continuously fetch events.
     * * Updates the internal sequence number (`currentSeq`) after each successful poll.
     * * Handles retries and delays if the network is unavailable or the request fails.
     */
    private fun startWMSPolling() {
        try {
            // Without both sId and xa no poll is launched, and the loop stops without logging.
            val wmsEventSessionParams = getWMSEventSessionParams() ?: return
            // Once more than four consecutive polls have failed, the previous polling job is
            // cancelled before its replacement is launched.
            if (pollingRetryIterations > 4) {
                operation?.cancel()
            }
            operation = coroutineScope.launch(dispatcher) {
                try {
                    if (onNetworkAvailable()) {
                        val result = wmsHandler.startWMSPolling(wmsEventSessionParams).toRTCPMeetingsClientResultInternal()
                        if (result.isSuccess) {
                            // The list is replaced, not appended, so the next request's "s"
                            // acknowledges only this batch. For example, seqs 7 and 8 give "7,8",
                            // and an entry with no seq is recorded as 0.
                            currentSeq = arrayListOf()
                            result.data?.apply {
                                forEach { data ->
                                    data.rtcpBaseWMSMessage?.also {
                                        wmsMessageHandler.onMessage(it)
                                    }
                                    currentSeq.add(data.seq ?: 0)
                                }
                            }
                            // Each round launches a fresh coroutine rather than looping, so this
                            // call returns at once and the retry counter is reset only after the
                            // next poll is scheduled.
                            startWMSPolling()
                            pollingRetryIterations = 0
                        }
                        // A failed poll counts toward the retry limit and is retried immediately,
                        // with no delay.
                        if (!result.isSuccess) {
                            (result.error as RTCPMeetingsClientResult.Error).run {
                                pollingRetryIterations++
                                startWMSPolling()
                            }
                        }
                    } else {
                        // While offline, the client checks again every second, and these checks do
                        // not count as failures.
                        delay(1000)
                        startWMSPolling()
                    }
                } catch (e: Exception) {
                    // An exception here ends the loop, because no further poll is scheduled after
                    // it.
                    Log.d(message = "startWMSPolling exception occured $e")
                }
            }
        } catch (ex: Exception) {
            Log.d(message = "exception occured $ex")
        }
    }

    /**
     * Stops all active coroutines and cancels the polling loop.
     * * Should be called when the meeting ends or the client needs to disconnect
     * from the WMS server to free up resources.
     */
    fun stopWMSPolling() {
        // A cancelled scope cannot launch new coroutines, so this instance cannot be registered or
        // polled again after this call.
        coroutineScope.cancel()
    }

    /**
     * Constructs the query parameters required for the WMS registration request.
     *
     * @param wmsCredentials The security credentials for authentication.
     * @return A map of parameters required for registering the session.
     */
    private fun getRegisterSessionParams(wmsCredentials: WMSCredentials): Map<String, String> {
        return hashMapOf(
            "prd" to "RT",
            "oscode" to wmsCredentials.osCode,
            "config" to "15",
            "dname" to wmsCredentials.dName,
            "zuid" to userId,
            "sessiontype" to "64",
            "authtype" to wmsCredentials.authType,
            "ticket" to wmsCredentials.token,
            "tid" to "${userId}_RT_${getTimeMillis()}"
        )
    }

    /**
     * Constructs the query parameters for the actual long-polling request.
     *
     * @return A map of parameters including the session ID (i), xa,
     * and the last received sequence numbers (s).
     */
    private fun getWMSEventSessionParams(): Map<String, String>? {
        val wmsId = wmsRegisterDetails?.sId
        val xa = wmsRegisterDetails?.xa
        return if (wmsId != null && xa != null) {
            hashMapOf(
                "c" to "RT:${userId}",
                "i" to wmsId,
                "xa" to xa,
                "s" to currentSeq.joinToString(","),
                "ticket" to token
            )
        } else null
    }

    /**
     * Resolves the target WMS server URL.
     *
     * If [isCustomDomain] is enabled, it uses the provided base URL directly.
     * Otherwise, it joins the WMS subdomain and domain.
     */
    private fun getWMSUrl() = if (isCustomDomain) protocol.baseUrl else "${protocol.wmsSubDomain}.${protocol.wmsDomain}"

    companion object
}
