package com.zoho.rtcp_ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.printToLog
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zoho.rtcp_ui.domain.RTCPMeetingsRemoteConfigs
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.runBlocking
import meetingserver.MeetingServer
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers: a member's meeting UI against the meeting server on loopback, the service it
 * starts and the screen that service opens, as the host app and the system run them.
 */
object MeetingUi {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** A session for [userId] in the meeting arranged under [callKey], set up as the host app does. */
    fun session(userId: String, callKey: String): RTCPUi {
        val baseUrl = MeetingServer.start()
        shadowOf(app).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS
        )
        RTCPUi.dispose()
        RTCPMeetingsClient.instance = null
        val ui = RTCPUi.instance()
        val result = runBlocking {
            ui.initMeetingSession(app, "otp-$userId", callKey, userId, "key-$userId", RTCPMeetingsRemoteConfigs(baseUrl, "PulseTest", true))
        }
        assertTrue(result.error.toString(), result.isSuccess)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork ?: return@forEach) }
        return ui
    }

    /** Runs the MeetingService start the last RTCPUi call asked for, as the system would. */
    fun runService(): MeetingService {
        val intent: Intent? = shadowOf(app).nextStartedService
        assertNotNull("no service start", intent)
        return Robolectric.buildService(MeetingService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** Waits for a node showing [text] (the tree is printed when it never comes). */
    fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 20_000): SemanticsNodeInteraction =
        waitFor(hasText(text), timeoutMs)

    fun ComposeTestRule.waitForDescription(description: String, timeoutMs: Long = 20_000): SemanticsNodeInteraction =
        waitFor(hasContentDescription(description), timeoutMs)

    private fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long): SemanticsNodeInteraction {
        try {
            waitUntil(timeoutMs) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: ComposeTimeoutException) {
            onAllNodes(isRoot()).onFirst().printToLog("MeetingUi")
            throw AssertionError("never shown: ${matcher.description}\n" + onAllNodes(isRoot()).onFirst().printToString())
        }
        return onAllNodes(matcher, useUnmergedTree = true).onFirst()
    }

    /** Opens the screen the service (or RTCPUi) asked for. */
    fun openScreen(): ActivityScenario<GroupCallActivity> {
        val intent: Intent? = shadowOf(app).nextStartedActivity
        assertNotNull("no screen opened", intent)
        return ActivityScenario.launch(intent!!)
    }
}
