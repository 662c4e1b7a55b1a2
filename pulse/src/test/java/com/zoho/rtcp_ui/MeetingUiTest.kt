package com.zoho.rtcp_ui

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
import kotlinx.coroutines.flow.first
import meetingserver.MeetingServer
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeetingUiTest {
    @get:Rule
    val compose = createEmptyComposeRule()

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
        eventually { conference("ui-join").members["RT_1_2102"]?.joined == true }
        compose.onNodeWithText("Standup").assertExists()
    }

    /** MU9: the host alone ends the meeting from the control panel; screen and service close. */
    @Test
    fun hostEndsMeeting() {
        compose.hostOnStage("RT_1_2201", "ui-end", "Retro")
        compose.waitForDescription("end_call_icon").performClick()
        eventually(message = "meeting still live") { !conference("ui-end").active }
        eventually(message = "screen or service still open") { MeetingUi.screenAndServiceClosed() }
        assertNull(MeetingService.sharedInstance)
    }

    /** MU15: when the host ends the meeting, the guest's screen and service close. */
    @Test
    fun meetingEndClosesGuestScreen() {
        val host = guestOnStage("RT_1_2301", "RT_1_2302", "ui-ended")
        assertTrue(MeetingUi.call { host.endMeeting(null) }.isSuccess)
        eventually(message = "meeting still live") { !conference("ui-ended").active }
        eventually(message = "screen or service still open") { MeetingUi.screenAndServiceClosed() }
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
        eventually(message = "meeting still live") { !conference("ui-custom").active }
    }

    /** MU5: the host app reads the meeting status and brings the screen back on the stage. */
    @Test
    fun hostAppReopensMeeting() {
        val ui = compose.hostOnStage("RT_1_2501", "ui-reopen", "Sync")
        eventually { MeetingUi.call { ui.meetingStatus.data!!.first() } }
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

    /** MU8: the participants list shows members by role, and the host makes a member co-host from it. */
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
        compose.waitForText("Assign as co-host").performClick()
        compose.until("member not co-host") { "RT_1_2702" in conference("ui-list").coHosts }
    }
}
