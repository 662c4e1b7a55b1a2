package com.zoho.rtcp_ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.zoho.rtcp_ui.domain.RTCPMeetingsRemoteConfigs
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsRemoteConfigs as ClientConfigs
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager
import com.zoho.rtcplatform.meetingsclient.MeetingClients
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import meetingserver.MeetingServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/**
 * Test helpers: a member's meeting UI against the meeting server on loopback, the service it
 * starts and the screen that service opens, as the host app and the system run them.
 */
object MeetingUi {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    init { if (System.getenv("MEETING_UI_LOG") != null) ShadowLog.stream = System.out }

    /** A session for [userId] in the meeting arranged under [callKey], set up as the host app does. */
    fun session(userId: String, callKey: String): RTCPUi {
        val baseUrl = MeetingServer.start()
        device()
        RTCPUi.dispose()
        RTCPMeetingsClient.instance = null
        val ui = RTCPUi.instance()
        val result = runBlocking {
            ui.initMeetingSession(app, "otp-$userId", callKey, userId, "key-$userId", RTCPMeetingsRemoteConfigs(baseUrl, "PulseTest", true))
        }
        assertTrue(result.error.toString(), result.isSuccess)
        keepControls()
        networkUp()
        return ui
    }

    /**
     * The meeting screen keeps its controls shown, as a host app may have it do. Else they hide 5 s
     * after they show, on the device's clock, not the screen's that the tests run by hand: a slow
     * run finds them hidden when it goes to tap one.
     */
    fun keepControls() {
        RTCPUi.instance().alwaysShowMeetingControls = { true }
    }

    /** The device as its user has set it up for meetings: the permissions granted, the work manager ready. */
    fun device() {
        shadowOf(app).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT
        )
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    private val services = mutableListOf<ServiceController<MeetingService>>()
    private val screens = mutableListOf<ActivityScenario<GroupCallActivity>>()

    /** Another member's own meeting client; the UI's session keeps the shared one. */
    fun otherMember(userId: String, callKey: String): RTCPMeetingsClient {
        MeetingServer.start()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE)
        AppEnvironmentManager.applicationContext = app
        val uiClient = RTCPMeetingsClient.instance
        RTCPMeetingsClient.instance = null
        val client = RTCPMeetingsClient.instance()
        RTCPMeetingsClient.instance = uiClient
        val result = runBlocking { client.initMeetingSession("otp-$userId", callKey, userId, "key-$userId", ClientConfigs(MeetingServer.baseUrl, "PulseTest", app.packageName, true)) }
        assertTrue(result.error.toString(), result.isSuccess)
        networkUp(client)
        // As MeetingClients.member: its push session is in before a start or join would register a second one.
        MeetingClients.until { MeetingClients.repository(client)?.wmsPollingClient?.wmsRegisterDetails?.sId != null }
        return client.also { others += it }
    }

    private val others = mutableListOf<RTCPMeetingsClient>()

    /** The UI's own client, once it has taken the network in. */
    private var own: RTCPMeetingsClient? = null

    fun networkUp(client: RTCPMeetingsClient = RTCPMeetingsClient.instance().also { own = it }) = MeetingClients.networkUp(client)

    /** Runs the MeetingService start the last RTCPUi call (or notification action) asked for, as the system would. */
    fun runService(intent: Intent? = shadowOf(app).nextStartedService): MeetingService {
        assertNotNull("no service start", intent)
        val controller = services.firstOrNull()?.withIntent(intent) ?: Robolectric.buildService(MeetingService::class.java, intent).create()
        if (controller !in services) services += controller
        return controller.startCommand(0, services.size).get()
    }

    /** Runs a client call off the main thread, letting the main looper run (the SDK hops onto it). */
    fun <T> call(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        eventually(message = "client call never returned") { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Polls (letting the main looper run) until [condition] holds. */
    fun eventually(timeoutMs: Long = 20_000, message: String = "condition never held", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue(message, System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /** The host on the stage of a meeting it started through the UI. */
    fun ComposeTestRule.hostOnStage(userId: String, callKey: String, title: String): RTCPUi {
        mainClock.autoAdvance = false
        val ui = session(userId, callKey)
        assertTrue(ui.startMeeting(title).isSuccess)
        runService()
        openScreen()
        waitForText("Start").performClick()
        waitForDescription("end_call_icon")
        streamsUp(callKey, userId)
        return ui
    }

    /**
     * Waits until [userId]'s client has set up the streams it sends (it sends their candidates once
     * the server's answer is in). The members' clients share one media factory in this process: a
     * session that closes disposes it under another client still setting its streams up.
     */
    fun ComposeTestRule.streamsUp(callKey: String, userId: String, vararg kinds: String = arrayOf("audio", "video", "datachannel")) =
        until("streams of $userId not up") { MeetingServer.conference(callKey)!!.offers[userId]?.containsAll(kinds.map { "icecandidate:$it" }) == true }

    /**
     * True once the meeting screen is finishing or gone and the service has stopped itself (which
     * the system then destroys, as done here).
     */
    fun screenAndServiceClosed(): Boolean {
        val screenClosed = GroupCallActivity.activity?.isFinishing ?: true
        val stopped = services.isNotEmpty() && services.all { shadowOf(it.get()).isStoppedBySelf }
        if (screenClosed && stopped) {
            services.forEach { it.destroy() }
            services.clear()
        }
        return screenClosed && stopped
    }

    /**
     * Waits for the meeting screen to close on a leave or end, and checks that the meeting then
     * reads as over: the host app's page, shown again as the screen closes, opens the screen of a
     * meeting that reads live.
     */
    fun ComposeTestRule.screenClosesForGood() {
        until("screen still open") { GroupCallActivity.activity?.isFinishing != false }
        assertFalse("the closed screen would be opened again", call { RTCPUi.instance().meetingStatus.data!!.first() })
    }

    /** The screen opened last. */
    val screen: ActivityScenario<GroupCallActivity> get() = screens.last()

    fun closeScreens() {
        screens.forEach { it.close() }
        screens.clear()
    }

    /** The meeting [callKey] that [hostId] hosts through its own client and has started. */
    fun ComposeTestRule.startedBy(hostId: String, callKey: String, title: String = "Standup"): RTCPMeetingsClient =
        otherMember(hostId, callKey).also { host ->
            assertTrue(call { host.startMeeting(title, false, "Host") }.isSuccess)
            until("meeting never live") { MeetingServer.conference(callKey)!!.active }
            streamsUp(callKey, hostId, "datachannel")
        }

    /** This UI asking to join the live meeting [callKey] as [guestId], through its consent screen's Join. */
    fun ComposeTestRule.joinThroughUi(guestId: String, callKey: String) {
        mainClock.autoAdvance = false
        val ui = session(guestId, callKey)
        assertTrue(ui.joinMeeting(false, false).isSuccess)
        runService()
        openScreen()
        waitForText("Join").performClick()
    }

    /** This UI a guest on the stage of the meeting [callKey] that [hostId] hosts and has started. */
    fun ComposeTestRule.guestOnStage(hostId: String, guestId: String, callKey: String): RTCPMeetingsClient =
        startedBy(hostId, callKey).also {
            joinThroughUi(guestId, callKey)
            waitForDescription("end_call_icon")
            streamsUp(callKey, guestId)
        }

    /**
     * Runs a dispatch of the compose UI dispatcher that a test's end lost, before the next test.
     * Robolectric drops what is queued on the main looper when a test ends. If the meeting's
     * background teardown had just handed the dispatcher work, the dispatcher still counts that
     * post as coming and posts no other, so no later screen's state is applied and Compose never
     * goes idle again.
     */
    val lostDispatch = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
                fun scheduled(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.getBoolean(dispatcher)
                if (shadowOf(Looper.getMainLooper()).isIdle && (scheduled("scheduledTrampolineDispatch") || scheduled("scheduledFrameDispatch"))) {
                    val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
                    (callback as Choreographer.FrameCallback).doFrame(System.nanoTime())
                }
                base.evaluate()
            }
        }
    }

    /** Closes what a test left open, so the next test starts with no meeting. */
    fun cleanUp() {
        screens.forEach { it.close() }
        screens.clear()
        services.forEach { runCatching { it.destroy() } }
        services.clear()
        // Another member's open session would poll the meeting server for the rest of the run.
        others.forEach { MeetingClients.stopPolling(it) }
        others.clear()
        // The session closes in the background and then lets go of the shared client; the next
        // test's session must not be the one let go of.
        runCatching { eventually(5_000) { RTCPMeetingsClient.instance == null } }
        // Its client handles what it was sent side by side, some of it maybe later still: a
        // meeting's end handled then would let go of the next test's client.
        own?.let { MeetingClients.stopPolling(it) }
        own = null
        RTCPUi.dispose()
    }

    /** Waits for a node showing [text] (the tree is printed when it never comes). */
    fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 20_000): SemanticsNodeInteraction =
        waitFor(hasText(text), timeoutMs)

    fun ComposeTestRule.waitForDescription(description: String, timeoutMs: Long = 20_000): SemanticsNodeInteraction =
        waitFor(hasContentDescription(description), timeoutMs)

    private fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long): SemanticsNodeInteraction {
        // Sheets keep their content composed below the window while hidden; only what lies on
        // the screen counts as shown.
        val onScreen = SemanticsMatcher("on screen") { node ->
            val screen = node.layoutInfo.let { generateSequence(it) { info -> info.parentInfo }.last() }.coordinates.size
            node.boundsInRoot.let { it.top >= 0f && it.bottom <= screen.height && it.width > 0f }
        }
        until("never shown: ${matcher.description}", timeoutMs) {
            onAllNodes(matcher and onScreen, useUnmergedTree = true).fetchSemanticsNodes(atLeastOneRootRequired = false).isNotEmpty()
        }
        return onAllNodes(matcher and onScreen, useUnmergedTree = true).onFirst()
    }

    /**
     * Waits until [condition] holds, running the screen's clock by hand (the tests keep it from
     * advancing on its own, as the meeting screens animate without end) and the main looper.
     */
    fun ComposeTestRule.until(message: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) {
                val tree = runCatching { onAllNodes(isRoot()).onFirst().printToString() }.getOrDefault("")
                throw AssertionError(message + "\n" + tree)
            }
            mainClock.advanceTimeBy(50)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Opens the screen the service (or RTCPUi) asked for. */
    fun openScreen(): ActivityScenario<GroupCallActivity> {
        var intent: Intent? = null
        eventually(message = "no screen opened") { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return ActivityScenario.launch<GroupCallActivity>(intent!!).also { screens += it }
    }
}
