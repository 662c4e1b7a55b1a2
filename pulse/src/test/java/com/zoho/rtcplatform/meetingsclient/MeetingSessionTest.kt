package com.zoho.rtcplatform.meetingsclient

import com.zoho.rtcplatform.meetingsclient.MeetingClients.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeetingSessionTest {
    /** MS1, MS4: a host sets up a session and starts the meeting; the push channel brings it on. */
    @Test
    fun hostStartsMeeting() {
        val host = MeetingClients.member("RT_1_1001", "call-start")
        val config = host.getRTCPMeetingsConfigurations().data!!
        assertEquals("RT_1_1001", config.userId)
        assertTrue(config.isStartActionAllowed())
        val started = runBlocking { host.startMeeting("Weekly", false, "Host One") }
        assertTrue(started.error.toString(), started.isSuccess)
        host.getActiveMeetingLoadingState().await { !it }
        assertEquals("Weekly", host.getMeetingTitle().await { it != null })
    }
}
