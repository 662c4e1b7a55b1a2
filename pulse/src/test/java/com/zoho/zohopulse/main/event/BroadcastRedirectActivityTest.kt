package com.zoho.zohopulse.main.event

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.zoho.rtcp_ui.MeetingUi
import com.zoho.rtcp_ui.MeetingUi.startedBy
import com.zoho.rtcp_ui.MeetingUi.streamsUp
import com.zoho.rtcp_ui.MeetingUi.until
import com.zoho.rtcp_ui.MeetingUi.waitForDescription
import com.zoho.rtcp_ui.MeetingUi.waitForText
import com.zoho.zohopulse.apiUtils.DownloadManagerFile
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.constants.BuildConstants
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.FeedMainActivity
import com.zoho.zohopulse.main.comment.ArticlesCommentListActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import java.io.File
import meetingserver.MeetingServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pulseserver.PulseServer

/** Its own sandbox: the meeting UI keeps process-wide state (the meeting in progress) that other tests set. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zoho.zohopulse.main.event"])
class BroadcastRedirectActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeMeeting() = MeetingUi.cleanUp()

    /** The pulse server, reached at the meeting server's address (the app takes the one from the other), on a device set up for meetings. */
    private fun startServers(): PulseServer = startPulseServer().also {
        BuildConstants.PULSE_API_URL = it.behindMeetingServer()
        BuildConstants.DOWNLOAD_SERVER_URL = BuildConstants.PULSE_API_URL.trimEnd('/')
        MeetingUi.device()
    }

    /** Runs the meeting service the app asked for on the network, and opens the meeting screen it asks for. */
    private fun meetingScreen() {
        compose.mainClock.autoAdvance = false
        waitUntil { shadowOf(MeetingUi.app).peekNextStartedService() != null }
        MeetingUi.networkUp()
        MeetingUi.keepControls()
        MeetingUi.runService()
        MeetingUi.openScreen()
    }

    private fun open(server: PulseServer, streamId: String): BroadcastRedirectActivity {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val feed = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as FeedMainActivity
        waitUntil { feed.streams.isNotEmpty() }
        feed.openStream(feed.streams.first { it.id == streamId })
        return Robolectric.buildActivity(BroadcastRedirectActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * The host's broadcast from the feed: offline the start button only says so;
     * online it fetches the user's meeting ids and starts the meeting with them and the sign-in
     * token; the meeting screen comes up and the host enters the meeting from it.
     */
    @Test
    fun hostStartsTheBroadcastMeeting() {
        val server = startServers()
        val screen = open(server, "7004")
        val toolbar = screen.broadcastRedirectBinding.toolbar
        waitUntil { toolbar.toolbarClick.visibility == View.VISIBLE && toolbar.toolbarClickText.text == screen.getString(R.string.start) }
        assertEquals(screen.getString(R.string.broadcast), toolbar.toolbarTitle.text.toString())
        assertTrue(screen.canStart)
        val network = screen.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val connectivity = shadowOf(screen.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(null)
        toolbar.toolbarClick.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.network_not_available) }
        assertEquals("otp-1001-7004", screen.broadcastObject?.userOTP)
        assertEquals(false, screen.broadcastRedirectBinding.isBroadcastCall)

        connectivity.setActiveNetworkInfo(network)
        toolbar.toolbarClick.performClick()
        meetingScreen()
        compose.waitForText("Start").performClick()
        compose.waitForDescription("end_call_icon")
        compose.waitForText("All-hands broadcast")
        assertTrue(MeetingServer.conference("conf-7004")!!.active)
        server.stop()
    }

    /**
     * A member opens a broadcast that its host has started and joins it from the meeting
     * screen; once the host ends it, the member's Broadcast page offers no Join, whether it is open
     * then (the server's BROADCAST_END push) or opened later (isConfOver).
     */
    @Test
    fun memberJoinsTheLiveBroadcast() {
        val server = startServers()
        MeetingServer.createConference("conf-7007", "RT_1_1002")
        val host = compose.startedBy("RT_1_1002", "conf-7007", "Quarterly review")
        val screen = open(server, "7007")
        val toolbar = screen.broadcastRedirectBinding.toolbar
        waitUntil { toolbar.toolbarClick.visibility == View.VISIBLE && toolbar.toolbarClickText.text == screen.getString(R.string.join) }
        toolbar.toolbarClick.performClick()
        meetingScreen()
        compose.waitForText("Join").performClick()
        compose.waitForDescription("end_call_icon")
        compose.until("member not in the meeting") { MeetingServer.conference("conf-7007")!!.members["RT_1_1001"]?.joined == true }
        compose.streamsUp("conf-7007", "RT_1_1001")

        val page = open(server, "7007")
        waitUntil { page.broadcastRedirectBinding.toolbar.toolbarClick.visibility == View.VISIBLE }
        assertTrue(MeetingUi.call { host.endMeeting(null) }.isSuccess)
        compose.until("Join still offered") { page.broadcastRedirectBinding.toolbar.toolbarClick.visibility == View.GONE }
        val later = open(server, "7007")
        waitUntil { later.broadcastObject != null }
        assertEquals(View.GONE, later.broadcastRedirectBinding.toolbar.toolbarClick.visibility)
        server.stop()
    }

    /** A post that cannot be fetched (no connection) ends the loading and shows the error. */
    @Test
    fun unreachableServerShowsTheError() {
        startPulseServer().stop()
        val screen = Robolectric.buildActivity(BroadcastRedirectActivity::class.java, Intent().putExtra("streamId", "7004")).setup().get()
        waitUntil { screen.broadcastRedirectBinding.isLoading == false }
        assertEquals(View.VISIBLE, screen.broadcastRedirectBinding.blankStateLayout.visibility)
    }

    /** A broadcast's recordings show once and download with their headers; its private comments list and take a new one; an outside meeting opens its link. */
    @Test
    fun recordingsPrivateCommentsAndOutsideLink() {
        val server = startPulseServer()
        val screen = open(server, "7004")
        waitUntil { screen.galleryAdapter.attachments.size == 1 }
        assertEquals(View.VISIBLE, screen.broadcastRedirectBinding.privateCommentImg.visibility)
        val recording = screen.galleryAdapter.attachments.single()
        val shown = ArrayList<View>()
        waitUntil { shown.apply { clear(); screen.window.decorView.findViewsWithText(this, "rec-1.mp4", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        assertEquals(1, shown.size)
        assertEquals("4.0 KB", recording.size)
        screen.galleryAdapter.download(recording)
        val file = File(DownloadManagerFile.downloadFolder(screen), "rec-1.mp4")
        waitUntil { file.exists() && file.length() == 4096L }

        screen.broadcastRedirectBinding.privateCommentImg.performClick()
        val comments = Robolectric.buildActivity(ArticlesCommentListActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        waitUntil { comments.feedListAdapter?.itemCount == 1 }
        comments.databinding.commentInput.setText("Slides are in the group")
        comments.databinding.sendButton.performClick()
        waitUntil { comments.feedListAdapter?.itemCount == 2 }
        assertEquals(2, shadowOf(comments).resultIntent.getIntExtra("privateCommentCount", 0))
        assertEquals(2, synchronized(server.state) { server.state.comments.count { it.streamId == "7004" && it.isPrivate } })

        val meeting = open(server, "7006")
        val toolbar = meeting.broadcastRedirectBinding.toolbar
        waitUntil { toolbar.toolbarClick.visibility == View.VISIBLE && toolbar.toolbarTitle.text == meeting.getString(R.string.zoom_meeting) }
        toolbar.toolbarClick.performClick()
        waitUntil { shadowOf(meeting.application).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("https://meet.example/design-review", shadowOf(meeting.application).nextStartedActivity.dataString)
        server.stop()
    }
}
