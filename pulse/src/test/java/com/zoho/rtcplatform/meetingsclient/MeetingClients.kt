package com.zoho.rtcplatform.meetingsclient

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zoho.rtcplatform.meetingsclient.data.RTCPMeetingsRepository
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsRemoteConfigs
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import meetingserver.MeetingServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers: the meeting server on loopback, the app context the SDK needs, and clients got
 * through RTCPMeetingsClient.instance() (a second member gets a new instance).
 */
object MeetingClients {
    val baseUrl: String by lazy { MeetingServer.start() }

    fun configs(url: String = baseUrl) = RTCPMeetingsRemoteConfigs(url, "PulseTest", "com.zoho.zohopulse.client", true)

    /**
     * A fresh client for the next member, with the device's permissions and network in place; each
     * member keeps its meeting database apart, as on its own phone.
     */
    fun newClient(device: String = "device"): RTCPMeetingsClient {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE)
        AppEnvironmentManager.applicationContext = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun getDatabasePath(name: String): File = File(app.filesDir, "$device/$name").also { it.parentFile!!.mkdirs() }
        }
        RTCPMeetingsClient.instance = null
        return RTCPMeetingsClient.instance().also { clients += it }
    }

    private val clients = mutableListOf<RTCPMeetingsClient>()

    /**
     * Stops the push polling of the clients a test made. An open session polls the meeting server
     * for the rest of the run, and a failing poll is retried at once, without end. (Closing their
     * sessions would dispose the media factory that every client in this process shares.) Their
     * handling of what they were sent stops too: a client that handles the meeting's end lets go
     * of the one client the process keeps, by then maybe the next test's.
     */
    fun stopPolling() {
        clients.forEach { stopPolling(it) }
        clients.clear()
    }

    fun stopPolling(client: RTCPMeetingsClient) {
        repository(client)?.run { wmsPollingClient?.stopWMSPolling(); coroutineScope.cancel() }
    }

    internal fun repository(client: RTCPMeetingsClient) =
        client.javaClass.getDeclaredField("rtcpMeetingsRepository").apply { isAccessible = true }.get(client) as? RTCPMeetingsRepository

    /**
     * The device reports its network as up, as a connected phone does, until [client] has taken it
     * in: the client starts watching the network in the background, and may not be watching yet
     * when its session set-up returns.
     */
    fun networkUp(client: RTCPMeetingsClient) = until {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork ?: return@forEach) }
        repository(client)?.inMemoryDataSource?.isNetworkAvailable?.value == true
    }

    /** A member of the meeting arranged under [callKey]: a client with an open session. */
    fun member(userId: String, callKey: String): RTCPMeetingsClient = newClient(userId).also { client ->
        val result = call { client.initMeetingSession("otp-$userId", callKey, userId, "key-$userId", configs()) }
        assertTrue(result.error.toString(), result.isSuccess)
        networkUp(client)
        // Its push session registers in the background too: a start or join before then registers a second one
        // at the same time, and the two registrations' sequence lists clash (the SDK's race, left open).
        until { repository(client)?.wmsPollingClient?.wmsRegisterDetails?.sId != null }
    }

    /**
     * Runs a client call off the main thread and keeps the main looper turning meanwhile (the test
     * runs on the main thread, where the SDK's main-thread work is queued).
     */
    fun <T> call(timeoutMs: Long = 60_000, block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        until(timeoutMs) { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Waits, the main looper turning, until the session has produced the state [condition] looks for. */
    fun until(timeoutMs: Long = 60_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "not there in $timeoutMs ms" }
            Thread.sleep(10)
        }
    }

    fun <T> RTCPMeetingsClientResult<Flow<T>>.await(timeoutMs: Long = 60_000, predicate: (T) -> Boolean): T {
        assertTrue(error.toString(), isSuccess)
        var last: T? = null
        return call(timeoutMs + 1000) { withTimeoutOrNull(timeoutMs) { data.first { last = it; predicate(it) } } }
            ?: throw AssertionError("the awaited value did not come; last value: $last")
    }
}
