package com.zoho.rtcp_ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.zoho.rtcp_ui.MeetingUi.guestOnStage
import com.zoho.rtcp_ui.MeetingUi.hostOnStage
import com.zoho.rtcp_ui.MeetingUi.joinThroughUi
import com.zoho.rtcp_ui.MeetingUi.startedBy
import com.zoho.rtcp_ui.MeetingUi.until
import com.zoho.rtcp_ui.MeetingUi.waitForDescription
import com.zoho.rtcp_ui.MeetingUi.waitForText
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import meetingserver.MeetingServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the meeting screens rest on: where a screen starts, leave against end, the waiting room. */
@RunWith(RobolectricTestRunner::class)
class MeetingUiRulesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun handClock() {
        compose.mainClock.autoAdvance = false
    }

    @After
    fun closeMeeting() = MeetingUi.cleanUp()

    private fun conference(callKey: String) = MeetingServer.conference(callKey)!!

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
            "CONNECTED" to GroupCallScreens.ConnectedScreens, "WAITING" to GroupCallScreens.InviteesWaitingRoomScreen,
            null to GroupCallScreens.ConsentScreen,
        )
        for ((viewType, screen) in expected) {
            val intent = Intent(MeetingUi.app, GroupCallActivity::class.java).apply { viewType?.let { putExtra("viewType", it) } }
            ActivityScenario.launch<GroupCallActivity>(intent).use {
                compose.until("$viewType did not open ${screen.route}") { repository.getNavController()?.currentDestination?.route == screen.route }
            }
        }
        repository.updateViewType("CONNECTED")
        ActivityScenario.launch<GroupCallActivity>(Intent(MeetingUi.app, GroupCallActivity::class.java)).use {
            compose.until("the meeting's own view type was not followed") { repository.getNavController()?.currentDestination?.route == GroupCallScreens.ConnectedScreens.route }
        }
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
        compose.hostOnStage("RT_1_4201", "rule-end", "Wrap-up")
        val guest = MeetingUi.otherMember("RT_1_4202", "rule-end")
        assertTrue(MeetingUi.call { guest.joinMeeting(false, "Guest Four") }.isSuccess)
        compose.waitForText("Guest Four")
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
}
