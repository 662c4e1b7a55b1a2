package com.zoho.rtcp_ui

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.compose.material.Text
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.zoho.rtcp_ui.MeetingUi.guestOnStage
import com.zoho.rtcp_ui.MeetingUi.hostOnStage
import com.zoho.rtcp_ui.MeetingUi.joinThroughUi
import com.zoho.rtcp_ui.MeetingUi.screenClosesForGood
import com.zoho.rtcp_ui.MeetingUi.startedBy
import com.zoho.rtcp_ui.MeetingUi.streamsUp
import com.zoho.rtcp_ui.MeetingUi.until
import com.zoho.rtcp_ui.MeetingUi.waitForDescription
import com.zoho.rtcp_ui.MeetingUi.waitForText
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.groupcall.actions.meeting.InviteAction
import com.zoho.rtcp_ui.groupcall.data.datasources.MeetingInMemoryDataSource
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcp_ui.ui.services.MeetingService
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import meetingserver.MeetingServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeetingUiTest {
    @get:Rule(order = 0)
    val lostDispatch = MeetingUi.lostDispatch

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Before
    fun handClock() {
        compose.mainClock.autoAdvance = false
    }

    @After
    fun closeMeeting() = MeetingUi.cleanUp()

    private fun conference(callKey: String) = MeetingServer.conference(callKey)!!

    /** The host on the stage of its meeting [callKey], with [guestName] joined and shown there. */
    private fun hostWithGuest(hostId: String, guestId: String, callKey: String, title: String, guestName: String) {
        compose.hostOnStage(hostId, callKey, title)
        val guest = MeetingUi.otherMember(guestId, callKey)
        assertTrue(MeetingUi.call { guest.joinMeeting(false, guestName) }.isSuccess)
        compose.waitForText(guestName)
        compose.streamsUp(callKey, guestId, "datachannel")
    }

    /** The host sets up a session, starts the meeting, consents and reaches the stage. */
    @Test
    fun hostStartsMeetingFromConsent() {
        compose.hostOnStage("RT_1_2001", "ui-start", "Design review")
        compose.waitForText("Design review")
        assertTrue(conference("ui-start").active)
    }

    /** A guest joins the live meeting from its consent screen and is on the stage. */
    @Test
    fun guestJoinsLiveMeeting() {
        compose.guestOnStage("RT_1_2101", "RT_1_2102", "ui-join")
        compose.until("guest not joined") { conference("ui-join").members["RT_1_2102"]?.joined == true }
        compose.waitForText("Standup")
    }

    /** The host alone ends the meeting from the control panel; screen and service close, the screen for good. */
    @Test
    fun hostEndsMeeting() {
        compose.hostOnStage("RT_1_2201", "ui-end", "Retro")
        compose.waitForDescription("end_call_icon").performClick()
        compose.screenClosesForGood()
        compose.until("meeting still live") { !conference("ui-end").active }
        compose.until("screen or service still open") { MeetingUi.screenAndServiceClosed() }
        assertNull(MeetingService.sharedInstance)
    }

    /** When the host ends the meeting, the guest's screen and service close. */
    @Test
    fun meetingEndClosesGuestScreen() {
        val host = compose.guestOnStage("RT_1_2301", "RT_1_2302", "ui-ended")
        assertTrue(MeetingUi.call { host.endMeeting(null) }.isSuccess)
        compose.until("meeting still live") { !conference("ui-ended").active }
        compose.until("screen or service still open") { MeetingUi.screenAndServiceClosed() }
        assertNull(MeetingService.sharedInstance)
    }

    /** The host app's avatar loader draws members, and its leave confirmation is asked before ending. */
    @Test
    fun hostAppCustomisesTheUi() {
        val ui = MeetingUi.session("RT_1_2401", "ui-custom")
        ui.setRTCPMemberProfilePicLoader { member, modifier, _, _, _ -> Text("avatar of ${member.name}", modifier) }
        ui.setAskConfirmationBeforeLeave { true }
        assertTrue(ui.startMeeting("Planning").isSuccess)
        MeetingUi.runService()
        MeetingUi.openScreen()
        compose.waitForText("avatar of RT_1_2401")
        compose.waitForText("Start").performClick()
        compose.waitForDescription("end_call_icon").performClick()
        compose.waitForText("Do you want to end the meeting for everyone?")
        assertTrue(conference("ui-custom").active)
        compose.onNodeWithText("End").performClick()
        compose.until("meeting still live") { !conference("ui-custom").active }
    }

    /** The host app reads the meeting status and brings the screen back on the stage. */
    @Test
    fun hostAppReopensMeeting() {
        val ui = compose.hostOnStage("RT_1_2501", "ui-reopen", "Sync")
        compose.until("meeting not reported live") { MeetingUi.call { ui.meetingStatus.data!!.first() } }
        MeetingUi.closeScreens()
        assertTrue(ui.openMeetingView().isSuccess)
        MeetingUi.openScreen()
        compose.waitForDescription("end_call_icon")
        compose.onNodeWithText("Start").assertDoesNotExist()
    }

    /** A member who joins shows on the host's stage and in the count. */
    @Test
    fun stageShowsWhoJoins() {
        hostWithGuest("RT_1_2601", "RT_1_2602", "ui-stage", "All hands", "Guest Two")
        compose.waitForText("2")
    }

    /** Alone on the stage, the host is offered the host app's invite and runs it. */
    @Test
    fun hostAloneIsOfferedInvite() {
        var invited = false
        val ui = MeetingUi.session("RT_1_3401", "ui-invite")
        ui.meetingActions += InviteAction("Invite people", R.drawable.ic_meeting_host_icon, { true }) {
            invited = true
            RTCPMeetingsUiResult.success()
        }
        assertTrue(ui.startMeeting("Solo").isSuccess)
        MeetingUi.runService()
        MeetingUi.openScreen()
        compose.waitForText("Start").performClick()
        compose.waitForText("You are the only one here")
        compose.waitForText("Invite people").performClick()
        compose.until("invite not run") { invited }
    }

    /** With the mic refused for good, its consent toggle shows the app's mic dialog, whose button opens the app's settings. */
    @Test
    fun refusedMicToggleLeadsToSettings() {
        val ui = MeetingUi.session("RT_1_3501", "ui-mic-refused")
        shadowOf(MeetingUi.app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(MeetingUi.app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false)
        assertTrue(ui.startMeeting("Quiet").isSuccess)
        MeetingUi.runService()
        MeetingUi.openScreen()
        compose.waitForText("Start")
        compose.waitForDescription("mic_icon").performClick()
        compose.waitForText("Allow Connect to access microphone")
        compose.waitForText("Go to settings").performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(MeetingUi.app).nextStartedActivity?.action)
    }

    /** The participants list shows members by role, and the host brings a member into the spotlight from it. */
    @Test
    fun hostModeratesFromParticipants() {
        hostWithGuest("RT_1_2701", "RT_1_2702", "ui-list", "Review", "Guest Three")
        compose.onNodeWithText("Review").performClick()
        compose.waitForText("Host")
        compose.waitForText("You")
        compose.waitForText("Participant")
        compose.onNode(hasText("Guest Three") and hasClickAction()).performClick()
        compose.waitForText("Spotlight").performClick()
        compose.until("member not in the spotlight") { "RT_1_2702" in conference("ui-list").spotlight }
    }

    /** The host hands the host role to a member and leaves, its screen closed for good; the meeting goes on. */
    @Test
    fun hostHandsOverAndLeaves() {
        hostWithGuest("RT_1_2801", "RT_1_2802", "ui-handover", "Handover", "Next Host")
        compose.waitForDescription("end_call_icon").performClick()
        compose.waitForText("Assign host and leave").performClick()
        compose.waitForText("Assign a host")
        compose.waitForText("Next Host").performClick()
        compose.waitForText("Assign and leave").performClick()
        compose.screenClosesForGood()
        compose.until("host role not handed over") { conference("ui-handover").hostId == "RT_1_2802" }
        assertTrue(conference("ui-handover").active)
    }

    /** The host sees a join request, opens the waiting room and admits the guest. */
    @Test
    fun hostAdmitsGuest() {
        MeetingServer.createConference("ui-admit", "RT_1_2901", waitingRoom = true)
        compose.hostOnStage("RT_1_2901", "ui-admit", "Interview")
        val guest = MeetingUi.otherMember("RT_1_2902", "ui-admit")
        assertTrue(MeetingUi.call { guest.isMeetingActive() }.data == true)
        assertTrue(MeetingUi.call { guest.requestToJoinMeeting(false, "Candidate") }.isSuccess)
        compose.waitForDescription("fab_icon").performClick()
        compose.waitForText("Candidate")
        compose.waitForText("Admit").performClick()
        compose.until("guest not admitted") { conference("ui-admit").requests["RT_1_2902"] == "approved" }
    }

    /** A guest waits in the waiting room until the host admits it, then is on the stage. */
    @Test
    fun guestWaitsToBeAdmitted() {
        MeetingServer.createConference("ui-wait", "RT_1_3001", waitingRoom = true)
        val host = compose.startedBy("RT_1_3001", "ui-wait", "Panel")
        compose.joinThroughUi("RT_1_3002", "ui-wait")
        compose.waitForText("Waiting for the host to let you in")
        assertTrue(MeetingUi.call { host.approveJoinRequest("RT_1_3002") }.isSuccess)
        compose.waitForDescription("end_call_icon")
    }

    /** The ongoing-call notification's End action ends the running meeting. */
    @Test
    fun notificationEndsMeeting() {
        compose.hostOnStage("RT_1_3101", "ui-notify", "Notified")
        val notification = shadowOf(MeetingUi.app.getSystemService(NotificationManager::class.java)).getNotification(654312)
        assertEquals("End meeting", notification.actions.single().title)
        MeetingUi.runService(shadowOf(notification.actions.single().actionIntent).savedIntent)
        compose.until("meeting still live") { !conference("ui-notify").active }
    }

    /** Answering a phone call ends the meeting. */
    @Test
    fun phoneCallEndsMeeting() {
        compose.hostOnStage("RT_1_3201", "ui-phone", "Call")
        MeetingUi.app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK))
        compose.until("meeting still live") { !conference("ui-phone").active }
    }

    /** The camera pauses while the screen is in the background and comes back with it. */
    @Test
    fun videoPausesInBackground() {
        compose.hostOnStage("RT_1_3301", "ui-pause", "Focus")
        val member = conference("ui-pause").members["RT_1_3301"]!!
        compose.until("camera never on") { !member.videoMuted }
        MeetingUi.screen.moveToState(Lifecycle.State.CREATED)
        compose.until("camera not paused") { member.videoMuted }
        MeetingUi.screen.moveToState(Lifecycle.State.RESUMED)
        compose.until("camera not back") { !member.videoMuted }
    }

    // The rules the meeting screens rest on: where a screen starts, leave against end, the waiting room.

    /** The screen opens on consent, the stage or the waiting room by its view type; with none, the meeting's own. */
    @Test
    fun startScreenFollowsViewType() {
        val ui = MeetingUi.session("RT_1_4001", "rule-route")
        assertTrue(ui.startMeeting("Routes").isSuccess)
        val repository = MeetingUi.runService().meetingRepository
        shadowOf(MeetingUi.app).nextStartedActivity
        assertTrue(MeetingUi.call { RTCPMeetingsClient.instance().startMeeting("Routes", false, "Host") }.isSuccess)
        val expected = listOf(
            "CREATE" to GroupCallScreens.ConsentScreen, "JOIN" to GroupCallScreens.ConsentScreen,
            "CREATEWITHOUTCONSENT" to GroupCallScreens.ConnectedScreens, "JOINWITHOUTCONSENT" to GroupCallScreens.ConnectedScreens,
            "CONNECTED" to GroupCallScreens.ConnectedScreens, null to GroupCallScreens.ConsentScreen,
            // Last: the host, let in, goes on from the waiting room to the stage (and the meeting's view type with it).
            "WAITING" to GroupCallScreens.InviteesWaitingRoomScreen,
        )
        for ((viewType, screen) in expected) {
            val intent = Intent(MeetingUi.app, GroupCallActivity::class.java).apply { viewType?.let { putExtra("viewType", it) } }
            ActivityScenario.launch<GroupCallActivity>(intent).use {
                compose.until("$viewType did not open ${screen.route}") { repository.getNavController()?.currentDestination?.parent?.startDestinationRoute == screen.route }
            }
        }
        repository.updateViewType("CONNECTED")
        ActivityScenario.launch<GroupCallActivity>(Intent(MeetingUi.app, GroupCallActivity::class.java)).use {
            compose.until("the meeting's own view type was not followed") { repository.getNavController()?.currentDestination?.route == GroupCallScreens.ConnectedScreens.route }
        }
    }

    /** Joining a meeting that is not live stops the service and opens no screen. */
    @Test
    fun joinStopsWhenMeetingNotLive() {
        MeetingUi.otherMember("RT_1_4401", "rule-idle")
        val ui = MeetingUi.session("RT_1_4402", "rule-idle")
        assertTrue(ui.joinMeeting(false, false).isSuccess)
        val service = MeetingUi.runService()
        compose.until("service still running") { shadowOf(service).isStoppedBySelf }
        assertNull(shadowOf(MeetingUi.app).nextStartedActivity)
    }

    /** A guest's leave closes its screen and leaves the meeting going on for the others. */
    @Test
    fun guestLeavesMeetingGoesOn() {
        compose.guestOnStage("RT_1_4101", "RT_1_4102", "rule-leave")
        compose.waitForDescription("end_call_icon").performClick()
        compose.until("guest still in the meeting") { conference("rule-leave").members["RT_1_4102"]?.joined == false }
        assertTrue(conference("rule-leave").active)
        compose.until("screen or service still open") { MeetingUi.screenAndServiceClosed() }
    }

    /** With others present the host chooses: ending there ends the meeting for everyone. */
    @Test
    fun hostWithOthersEndsForEveryone() {
        hostWithGuest("RT_1_4201", "RT_1_4202", "rule-end", "Wrap-up", "Guest Four")
        compose.waitForDescription("end_call_icon").performClick()
        compose.waitForText("Assign host and leave")
        assertTrue(conference("rule-end").active)
        compose.waitForText("End meeting").performClick()
        compose.until("meeting still live") { !conference("rule-end").active }
        compose.until("screen or service still open") { MeetingUi.screenAndServiceClosed() }
    }

    /** A declined guest is told so and stays out of the meeting. */
    @Test
    fun declinedGuestIsToldSo() {
        MeetingServer.createConference("rule-decline", "RT_1_4301", waitingRoom = true)
        val host = compose.startedBy("RT_1_4301", "rule-decline")
        compose.joinThroughUi("RT_1_4302", "rule-decline")
        compose.waitForText("Waiting for the host to let you in")
        assertTrue(MeetingUi.call { host.rejectJoinRequest("RT_1_4302") }.isSuccess)
        compose.waitForText("The host denied your entry")
        assertFalse(conference("rule-decline").members["RT_1_4302"]?.joined == true)
    }

    /** A member's saved video frame reaches whoever watches the saved frames. */
    @Test
    fun savedFrameIsSeenByWatchers() {
        val frames = MeetingInMemoryDataSource()
        val seen = runBlocking {
            val watcher = async(start = CoroutineStart.UNDISPATCHED) { withTimeoutOrNull(2_000) { frames.currentBitmap.first { "RT_1_4401" in it } } }
            frames.addCurrentBitmap("RT_1_4401", Bitmap.createBitmap(100, 75, Bitmap.Config.ARGB_8888))
            watcher.await()
        }
        assertNotNull(seen)
    }
}
