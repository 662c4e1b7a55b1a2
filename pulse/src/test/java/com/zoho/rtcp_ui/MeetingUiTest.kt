package com.zoho.rtcp_ui

import android.app.NotificationManager
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.compose.material.Text
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zoho.rtcp_ui.MeetingUi.eventually
import com.zoho.rtcp_ui.MeetingUi.hostOnStage
import com.zoho.rtcp_ui.MeetingUi.until
import com.zoho.rtcp_ui.MeetingUi.waitForDescription
import com.zoho.rtcp_ui.MeetingUi.waitForText
import com.zoho.rtcp_ui.ui.services.MeetingService
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.first
import meetingserver.MeetingServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeetingUiTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun handClock() {
        compose.mainClock.autoAdvance = false
    }

    @After
    fun closeMeeting() = MeetingUi.cleanUp()

    private fun conference(callKey: String) = MeetingServer.conference(callKey)!!

    /** A guest of the meeting [callKey] that another member hosts and has started. */
    private fun guestOnStage(hostId: String, guestId: String, callKey: String) = MeetingUi.otherMember(hostId, callKey).also { host ->
        assertTrue(MeetingUi.call { host.startMeeting("Standup", false, "Host") }.isSuccess)
        eventually { conference(callKey).active }
        val ui = MeetingUi.session(guestId, callKey)
        assertTrue(ui.joinMeeting(false, false).isSuccess)
        MeetingUi.runService()
        MeetingUi.openScreen()
        compose.waitForText("Join").performClick()
        compose.waitForDescription("end_call_icon")
    }

    /** MU1, MU3, MU6: the host sets up a session, starts the meeting, consents and reaches the stage. */
    @Test
    fun hostStartsMeetingFromConsent() {
        compose.hostOnStage("RT_1_2001", "ui-start", "Design review")
        compose.onNodeWithText("Design review").assertExists()
        assertTrue(conference("ui-start").active)
    }

    /** MU4, MU6: a guest joins the live meeting from its consent screen and is on the stage. */
    @Test
    fun guestJoinsLiveMeeting() {
        guestOnStage("RT_1_2101", "RT_1_2102", "ui-join")
        compose.until("guest not joined") { conference("ui-join").members["RT_1_2102"]?.joined == true }
        compose.onNodeWithText("Standup").assertExists()
    }

    /** MU9: the host alone ends the meeting from the control panel; screen and service close. */
    @Test
    fun hostEndsMeeting() {
        compose.hostOnStage("RT_1_2201", "ui-end", "Retro")
        compose.waitForDescription("end_call_icon").performClick()
        compose.until("meeting still live") { !conference("ui-end").active }
        compose.until("screen or service still open") { MeetingUi.screenAndServiceClosed() }
        assertNull(MeetingService.sharedInstance)
    }

    /** MU15: when the host ends the meeting, the guest's screen and service close. */
    @Test
    fun meetingEndClosesGuestScreen() {
        val host = guestOnStage("RT_1_2301", "RT_1_2302", "ui-ended")
        assertTrue(MeetingUi.call { host.endMeeting(null) }.isSuccess)
        compose.until("meeting still live") { !conference("ui-ended").active }
        compose.until("screen or service still open") { MeetingUi.screenAndServiceClosed() }
        assertNull(MeetingService.sharedInstance)
    }

    /** MU2: the host app's avatar loader draws members, and its leave confirmation is asked before ending. */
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

    /** MU5: the host app reads the meeting status and brings the screen back on the stage. */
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

    /** MU7: a member who joins shows on the host's stage and in the count. */
    @Test
    fun stageShowsWhoJoins() {
        compose.hostOnStage("RT_1_2601", "ui-stage", "All hands")
        val guest = MeetingUi.otherMember("RT_1_2602", "ui-stage")
        assertTrue(MeetingUi.call { guest.joinMeeting(false, "Guest Two") }.isSuccess)
        compose.waitForText("Guest Two")
        compose.waitForText("2")
    }

    /** MU8: the participants list shows members by role, and the host brings a member into the spotlight from it. */
    @Test
    fun hostModeratesFromParticipants() {
        compose.hostOnStage("RT_1_2701", "ui-list", "Review")
        val guest = MeetingUi.otherMember("RT_1_2702", "ui-list")
        assertTrue(MeetingUi.call { guest.joinMeeting(false, "Guest Three") }.isSuccess)
        compose.waitForText("Guest Three")
        compose.onNodeWithText("Review").performClick()
        compose.waitForText("Host")
        compose.waitForText("You")
        compose.waitForText("Participant")
        compose.onNode(hasText("Guest Three") and hasClickAction()).performClick()
        compose.waitForText("Spotlight").performClick()
        compose.until("member not in the spotlight") { "RT_1_2702" in conference("ui-list").spotlight }
    }

    /** MU10: the host hands the host role to a member and leaves; the meeting goes on. */
    @Test
    fun hostHandsOverAndLeaves() {
        compose.hostOnStage("RT_1_2801", "ui-handover", "Handover")
        val guest = MeetingUi.otherMember("RT_1_2802", "ui-handover")
        assertTrue(MeetingUi.call { guest.joinMeeting(false, "Next Host") }.isSuccess)
        compose.waitForText("Next Host")
        compose.waitForDescription("end_call_icon").performClick()
        compose.waitForText("Assign host and leave").performClick()
        compose.waitForText("Assign a host")
        compose.waitForText("Next Host").performClick()
        compose.waitForText("Assign and leave").performClick()
        compose.until("host role not handed over") { conference("ui-handover").hostId == "RT_1_2802" }
        assertTrue(conference("ui-handover").active)
    }

    /** MU11: the host sees a join request, opens the waiting room and admits the guest. */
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

    /** MU12: a guest waits in the waiting room until the host admits it, then is on the stage. */
    @Test
    fun guestWaitsToBeAdmitted() {
        MeetingServer.createConference("ui-wait", "RT_1_3001", waitingRoom = true)
        val host = MeetingUi.otherMember("RT_1_3001", "ui-wait")
        assertTrue(MeetingUi.call { host.startMeeting("Panel", false, "Host") }.isSuccess)
        compose.until("meeting never live") { conference("ui-wait").active }
        val ui = MeetingUi.session("RT_1_3002", "ui-wait")
        assertTrue(ui.joinMeeting(false, false).isSuccess)
        MeetingUi.runService()
        MeetingUi.openScreen()
        compose.waitForText("Join").performClick()
        compose.waitForText("Waiting for the host to let you in")
        assertTrue(MeetingUi.call { host.approveJoinRequest("RT_1_3002") }.isSuccess)
        compose.waitForDescription("end_call_icon")
    }

    /** MU13: the ongoing-call notification's End action ends the running meeting. */
    @Test
    fun notificationEndsMeeting() {
        compose.hostOnStage("RT_1_3101", "ui-notify", "Notified")
        val notification = shadowOf(MeetingUi.app.getSystemService(NotificationManager::class.java)).getNotification(654312)
        assertEquals("End meeting", notification.actions.single().title)
        MeetingUi.runService(shadowOf(notification.actions.single().actionIntent).savedIntent)
        compose.until("meeting still live") { !conference("ui-notify").active }
    }

    /** MU14: answering a phone call ends the meeting. */
    @Test
    fun phoneCallEndsMeeting() {
        compose.hostOnStage("RT_1_3201", "ui-phone", "Call")
        MeetingUi.app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK))
        compose.until("meeting still live") { !conference("ui-phone").active }
    }

    /** MU16: the camera pauses while the screen is in the background and comes back with it. */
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
}
