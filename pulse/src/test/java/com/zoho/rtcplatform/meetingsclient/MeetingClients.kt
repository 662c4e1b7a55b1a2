package com.zoho.rtcplatform.meetingsclient

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsRemoteConfigs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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

    /** A fresh client for the next member, with the device's permissions and network in place. */
    fun newClient(): RTCPMeetingsClient {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE)
        AppEnvironmentManager.applicationContext = app
        RTCPMeetingsClient.instance = null
        return RTCPMeetingsClient.instance()
    }

    /** The device reports its network as up, as a connected phone does. */
    fun networkUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork ?: return@forEach) }
    }

    /** A member of the meeting arranged under [callKey]: a client with an open session. */
    fun member(userId: String, callKey: String): RTCPMeetingsClient = newClient().also { client ->
        val result = runBlocking { client.initMeetingSession("otp-$userId", callKey, userId, "key-$userId", configs()) }
        assertTrue(result.error.toString(), result.isSuccess)
        networkUp()
    }

    fun <T> RTCPMeetingsClientResult<Flow<T>>.await(timeoutMs: Long = 15_000, predicate: (T) -> Boolean): T = runBlocking {
        assertTrue(error.toString(), isSuccess)
        withTimeout(timeoutMs) { data.first(predicate) }
    }
}
