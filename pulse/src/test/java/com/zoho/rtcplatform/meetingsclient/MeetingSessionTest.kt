package com.zoho.rtcplatform.meetingsclient

import com.zoho.rtcplatform.audiomanager.AudioSource
import com.zoho.rtcplatform.audiomanager.RTCPAudioManager
import com.zoho.rtcplatform.meetingsclient.MeetingClients.await
import com.zoho.rtcplatform.meetingsclient.data.StageMembersCombiner
import com.zoho.rtcplatform.meetingsclient.domain.entities.CameraFace
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import com.zoho.rtcplatform.meetingsclient.domain.entities.VideoCaptureSpec
import com.zoho.rtcplatform.meetingsclient.domain.entities.WaitingRoomStatus
import meetingserver.MeetingServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One test a meeting job, each through RTCPMeetingsClient.instance() against the meeting server. */
@RunWith(RobolectricTestRunner::class)
class MeetingSessionTest {
    @After
    fun stopPolling() = MeetingClients.stopPolling()

    private fun started(host: RTCPMeetingsClient, title: String = "Weekly") {
        val result = MeetingClients.call { host.startMeeting(title, false, "Host") }
        assertTrue(result.error.toString(), result.isSuccess)
        host.getActiveMeetingLoadingState().await { !it }
    }

    /**
     * Host and guest in one meeting; the guest joins straight in when there is no waiting room
     * (under [guestName]; the meeting UI sends an empty one when the user keeps their own).
     */
    private fun meeting(callKey: String, guestName: String = "Guest"): Pair<RTCPMeetingsClient, RTCPMeetingsClient> {
        MeetingServer.createConference(callKey, "RT_1_${callKey.hashCode()}")
        val host = MeetingClients.member("RT_1_${callKey.hashCode()}", callKey)
        started(host)
        val guest = MeetingClients.member("RT_1_${callKey.hashCode() + 1}", callKey)
        val joined = MeetingClients.call { guest.joinMeeting(false, guestName) }
        assertTrue(joined.error.toString(), joined.isSuccess)
        return host to guest
    }

    /** MS1: a session gives the conference id, the user's configuration and a push session. */
    @Test
    fun sessionSetUp() {
        val client = MeetingClients.newClient()
        val result = MeetingClients.call { client.initMeetingSession("otp", "call-session", "RT_1_1", "key", MeetingClients.configs()) }
        assertEquals(MeetingServer.conference("call-session")!!.id, result.data)
        assertEquals("RT_1_1", client.getRTCPMeetingsConfigurations().data!!.userId)
    }

    /** MS3, MS12: own camera and mic, flip, mute; the audio goes to the loudspeaker first. */
    @Test
    fun ownMicAndCamera() {
        val client = MeetingClients.member("RT_1_30", "call-media")
        val video = MeetingClients.call { client.createVideoInput(VideoCaptureSpec(640, 480, 15)) }.data
        assertNotNull(video)
        assertTrue(video!!.mirrorVideo)
        assertEquals(CameraFace.BACK, MeetingClients.call { client.flipCamera() }.data)
        assertTrue(MeetingClients.call { client.createAudioInput(true, false) }.isSuccess)
        assertTrue(RTCPAudioManager.instance().getAudioSource().await { it !is AudioSource.NONE } is AudioSource.SPEAKER)
        RTCPAudioManager.instance().updateAudioSource(AudioSource.EARPIECE())
        RTCPAudioManager.instance().getAudioSource().await { it is AudioSource.EARPIECE }
        started(client)
        MeetingClients.call { client.updateAudioStatus(false) }
        client.getAudioStatus().await { !it }
        val member = MeetingServer.conference("call-media")!!.members["RT_1_30"]!!
        MeetingClients.until { member.audioMuted }
    }

    /** MS4, MS9: the host starts the meeting; the meeting is then live with its title. */
    @Test
    fun hostStartsMeeting() {
        val host = MeetingClients.member("RT_1_1001", "call-start")
        assertFalse(MeetingClients.call { host.isMeetingActive() }.data!!)
        started(host)
        assertEquals("Weekly", host.getMeetingTitle().await { it != null })
        assertTrue(MeetingClients.call { host.isMeetingActive() }.data!!)
    }

    /** MS5: with a waiting room the guest asks, the host lets them in, and the guest joins. */
    @Test
    fun guestAsksAndJoins() {
        MeetingServer.createConference("call-waiting", "RT_1_50", waitingRoom = true)
        val host = MeetingClients.member("RT_1_50", "call-waiting")
        started(host)
        val guest = MeetingClients.member("RT_1_51", "call-waiting")
        assertTrue(MeetingClients.call { guest.isMeetingActive() }.data!!)
        assertTrue(MeetingClients.call { guest.requestToJoinMeeting(false, "Guest") }.isSuccess)
        guest.getWaitingRoomRequestStatus().await { it == WaitingRoomStatus.PENDING }
        // The request and the name it gives come as two pushes, handled side by side.
        host.getAllJoinRequest().await { it.orEmpty().singleOrNull()?.name == "Guest" }
        assertTrue(MeetingClients.call { host.approveJoinRequest("RT_1_51") }.isSuccess)
        guest.getWaitingRoomRequestStatus().await { it == WaitingRoomStatus.ALLOWED }
        assertTrue(MeetingClients.call { guest.joinMeeting(false, "Guest") }.isSuccess)
        host.getMeetingsMemberCount().await { it == 2 }
    }

    /** MS6, MS10: members by role, the stage, and a shared screen arriving with its video. */
    @Test
    fun membersStageAndScreen() {
        val (host, guest) = meeting("call-members")
        val members = host.getMeetingMembers().await { it?.get(MemberRole.PARTICIPANT)?.isNotEmpty() == true }!!
        assertEquals("Guest", members[MemberRole.PARTICIPANT]!!.single().name)
        assertEquals(MemberRole.PRIMARY_ADMIN, guest.getCurrentMemberRoleObservable().let { host.getCurrentMemberRoleObservable() }.await { it != null })
        val conference = MeetingServer.conference("call-members")!!
        MeetingClients.until { conference.offers[conference.hostId]?.containsAll(listOf("offer:datachannel", "answer:audio")) == true }
        MeetingServer.startScreenShare(conference, conference.hostId)
        val screen = guest.getScreenShare().await { it?.meetingVideo != null }!!
        assertEquals("screen-${conference.hostId}", screen.meetingVideo!!.videoSink.streamId)
    }

    /** MS6: with more members in the spotlight than the stage's seven places, the stage shows the spotlight alone. */
    @Test
    fun spotlightBeyondTheStage() {
        val client = MeetingClients.member("RT_1_40", "call-spotlight")
        val spotlight = (1..8).map { RTCPMeetingsMember("RT_1_4$it", "Member $it", isInSpotlight = true) }
        val speaker = RTCPMeetingsMember("RT_1_49", "Speaker")
        val stage = MeetingClients.call { StageMembersCombiner(MeetingClients.repository(client)!!)(true, false, listOf(speaker), spotlight) }
        assertEquals(spotlight.map { it.rtcpUserId }, stage.map { it.rtcpUserId })
    }

    /** MS7: the host names a co-host, mutes the guest and spotlights them; the guest sees each. */
    @Test
    fun hostModerates() {
        val (host, guest) = meeting("call-moderate")
        val guestId = guest.getRTCPMeetingsConfigurations().data!!.userId!!
        // The guest's client handles pushes side by side: it is in before the host's changes come.
        guest.getCurrentMemberRoleObservable().await { it == MemberRole.PARTICIPANT }
        assertTrue(MeetingClients.call { host.assignSecondaryAdmin(guestId) }.isSuccess)
        guest.getCurrentMemberRoleObservable().await { it == MemberRole.SECONDARY_ADMIN }
        guest.getShowAssignedAsSecondaryAdminNotifierState().await { it == true }
        assertTrue(MeetingClients.call { host.disableUserAudio(guestId, true) }.isSuccess)
        guest.getAudioStatus().await { it == false }
        assertTrue(MeetingClients.call { host.bringToSpotlight(guestId) }.isSuccess)
        assertEquals(guestId, host.getStageMembers().await { it.orEmpty().any { m -> m.isInSpotlight } }!!.first().rtcpUserId)
    }

    /**
     * MS8, MS11: the guest leaves (as on a phone call) while the meeting goes on, and a later session
     * of theirs, their own name in it, joins again; the host ends the meeting for all, the guest's
     * meeting-ended state follows, and the host's later session starts the next meeting.
     */
    @Test
    fun hostEndsForAll() {
        val (host, first) = meeting("call-end", guestName = "")
        val guestId = first.getRTCPMeetingsConfigurations().data!!.userId!!
        assertTrue(MeetingClients.call { first.endMeeting() }.isSuccess)
        assertTrue(MeetingClients.call { first.closeMeetingSession() }.isSuccess)
        assertTrue(MeetingServer.conference("call-end")!!.active)
        val guest = MeetingClients.member(guestId, "call-end")
        // The name the meeting screen offers, without which it does not join.
        assertEquals(guestId, guest.getRTCPMeetingsConfigurations().data!!.username)
        assertTrue(MeetingClients.call { guest.joinMeeting(false, "") }.isSuccess)
        MeetingClients.until { MeetingServer.conference("call-end")!!.members[guestId]?.joined == true }
        host.getIsNetworkAvailableState().await { it == true }
        assertTrue(MeetingClients.call { host.endMeeting() }.isSuccess)
        guest.getIsMeetingEndedState().await { it == true }
        assertFalse(MeetingServer.conference("call-end")!!.active)
        assertTrue(MeetingClients.call { guest.closeMeetingSession() }.isSuccess)
        started(MeetingClients.member(host.getRTCPMeetingsConfigurations().data!!.userId!!, "call-end"))
        assertTrue(MeetingServer.conference("call-end")!!.active)
    }
}
