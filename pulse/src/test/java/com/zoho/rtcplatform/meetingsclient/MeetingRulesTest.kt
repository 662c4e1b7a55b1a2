/*
 * Each test creates a conference on the loopback meeting server, opens member sessions through
 * MeetingClients, and drives each client through its public calls. Calls run off the main thread
 * through call, which keeps the main looper turning. Results that arrive later are read from
 * client flows with await, or polled with until. Server-side state is set up before the first
 * member's session opens, because member opens its session against a conference that already
 * exists.
 */
package com.zoho.rtcplatform.meetingsclient

import com.zoho.rtcplatform.meetingsclient.MeetingClients.await
import com.zoho.rtcplatform.meetingsclient.domain.entities.UserACL
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import meetingserver.MeetingServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the meeting jobs rest on: rights, the waiting room, the server address, the token. */
@RunWith(RobolectricTestRunner::class)
class MeetingRulesTest {
    /**
     * This runs after each test so that the sessions opened here stop polling the server before
     * the next test starts.
     */
    @After
    fun stopPolling() = MeetingClients.stopPolling()

    @Test
    fun aclBitsGateTheActions() {
        // ACL values are bit masks. A value of 1 sets only the lowest bit, which permits start but
        // not end.
        assertTrue(UserACL.isStartActionAllowed(1) && !UserACL.isEndActionAllowed(1))
        // 1 shl 4 = 16 permits mute-all, and 1 shl 20 permits spotlight. A null ACL permits no
        // approve or reject.
        assertTrue(UserACL.isMuteUnMuteAllActionAllowed(1 shl 4) && UserACL.isSpotlightActionAllowed(1 shl 20))
        assertFalse(UserACL.isApproveRejectJoinRequestActionAllowed(null))
        MeetingServer.createConference("call-acl", "RT_1_70")
        // RT_1_70 created the conference, so this second member lacks start and mute-all rights.
        val participant = MeetingClients.member("RT_1_71", "call-acl")
        val refused = MeetingClients.call { participant.startMeeting("Mine", false, "Not host") }
        assertEquals("You are not allowed to start.", refused.error!!.message)
        assertFalse(MeetingClients.call { participant.disableAudioAll(true) }.isSuccess)
    }

    @Test
    fun waitingRoomRefusesUnapprovedJoin() {
        MeetingServer.createConference("call-refuse", "RT_1_80", waitingRoom = true)
        val host = MeetingClients.member("RT_1_80", "call-refuse")
        assertTrue(MeetingClients.call { host.startMeeting("Locked", false, "Host") }.isSuccess)
        val guest = MeetingClients.member("RT_1_81", "call-refuse")
        MeetingClients.call { guest.isMeetingActive() }
        // With the waiting room on, a direct join fails; the guest has to request entry instead.
        assertFalse(MeetingClients.call { guest.joinMeeting(false, "Guest") }.isSuccess)
        assertTrue(MeetingClients.call { guest.requestToJoinMeeting(false, "Guest") }.isSuccess)
        // This blocks until the host's request-count flow emits 1, which shows that the request
        // reached the host.
        host.getAllJoinRequestCount().await { it == 1 }
        assertTrue(MeetingClients.call { host.rejectJoinRequest("RT_1_81") }.isSuccess)
        guest.getWaitingRoomRequestStatus().await { it == WaitingRoomStatus.REJECTED }
        // Once rejected, the request leaves the count, and a direct join is still refused.
        host.getAllJoinRequestCount().await { it == 0 }
        assertFalse(MeetingClients.call { guest.joinMeeting(false, "Guest") }.isSuccess)
    }

    @Test
    fun baseUrlAndCredentialsAreChecked() {
        val client = MeetingClients.newClient()
        // One client is reused, and each of these addresses must make session set-up fail.
        for (url in listOf("https://127.0.0.1:8443", "ftp://meet.example.com", "")) {
            val result = MeetingClients.call { client.initMeetingSession("otp", "call-url", "RT_1_90", "key", MeetingClients.configs(url)) }
            assertFalse(url, result.isSuccess)
        }
        // This uses the same valid address as every member, so only the credentials differ from a
        // working set-up.
        val refused = MeetingClients.call { client.initMeetingSession("", "call-url", "RT_1_90", "key", MeetingClients.configs()) }
        assertFalse(refused.isSuccess)
    }

    /** A co-host's new rights come with the refreshed client token. */
    @Test
    fun tokenRefreshBringsNewRights() {
        MeetingServer.createConference("call-token", "RT_1_95")
        val host = MeetingClients.member("RT_1_95", "call-token")
        assertTrue(MeetingClients.call { host.startMeeting("Rights", false, "Host") }.isSuccess)
        // This waits until the host's meeting has finished loading before the guest joins.
        host.getActiveMeetingLoadingState().await { !it }
        val guest = MeetingClients.member("RT_1_96", "call-token")
        assertTrue(MeetingClients.call { guest.joinMeeting(false, "Guest") }.isSuccess)
        assertFalse(guest.getRTCPMeetingsConfigurations().data!!.isMuteUnMuteAllActionAllowed())
        assertTrue(MeetingClients.call { host.assignSecondaryAdmin("RT_1_96") }.isSuccess)
        // The new right arrives asynchronously, so until turns the looper until the configurations
        // report it.
        MeetingClients.until { guest.getRTCPMeetingsConfigurations().data!!.isMuteUnMuteAllActionAllowed() }
        assertTrue(MeetingClients.call { guest.disableAudioAll(false) }.isSuccess)
    }
}
