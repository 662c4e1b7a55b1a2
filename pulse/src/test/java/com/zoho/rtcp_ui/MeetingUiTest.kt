package com.zoho.rtcp_ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zoho.rtcp_ui.MeetingUi.waitForDescription
import com.zoho.rtcp_ui.MeetingUi.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeetingUiTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** MU1, MU3, MU6: the host sets up a session, starts the meeting, consents and reaches the stage. */
    @Test
    fun hostStartsMeetingFromConsent() {
        val ui = MeetingUi.session("RT_1_2001", "ui-start")
        assertTrue(ui.startMeeting("Design review").isSuccess)
        MeetingUi.runService()
        MeetingUi.openScreen()
        compose.waitForText("Start").performClick()
        compose.waitForDescription("end_call_icon")
        compose.onNodeWithText("Design review").assertExists()
    }
}
