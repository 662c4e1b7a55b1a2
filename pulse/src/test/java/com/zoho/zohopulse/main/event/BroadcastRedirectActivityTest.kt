package com.zoho.zohopulse.main.event

import android.content.Intent
import android.view.View
import com.zoho.zohopulse.apiUtils.DownloadManagerFile
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.FeedMainActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pulseserver.PulseServer

@RunWith(RobolectricTestRunner::class)
class BroadcastRedirectActivityTest {
    private fun open(server: PulseServer, streamId: String): BroadcastRedirectActivity {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val feed = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as FeedMainActivity
        waitUntil { feed.streams.isNotEmpty() }
        feed.openStream(feed.streams.first { it.id == streamId })
        return Robolectric.buildActivity(BroadcastRedirectActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** PA2: the host's broadcast from the feed: the start button gets the user's meeting ids and opens a meeting session. */
    @Test
    fun hostStartsTheBroadcastMeeting() {
        val server = startPulseServer()
        val screen = open(server, "7004")
        val toolbar = screen.broadcastRedirectBinding.toolbar
        waitUntil { toolbar.toolbarClick.visibility == View.VISIBLE && toolbar.toolbarClickText.text == screen.getString(R.string.start) }
        assertEquals(screen.getString(R.string.broadcast), toolbar.toolbarTitle.text.toString())
        toolbar.toolbarClick.performClick()
        waitUntil(20_000) { screen.rtcpMeetingResult != null }
        assertEquals("otp-1001-7004", screen.broadcastObject?.userOTP)
        assertTrue(screen.canStart)
        server.stop()
    }

    /** PA3: a broadcast's recordings download with their headers; private comments show; an outside meeting opens its link. */
    @Test
    fun recordingsPrivateCommentsAndOutsideLink() {
        val server = startPulseServer()
        val screen = open(server, "7004")
        waitUntil { screen.galleryAdapter.attachments.size == 1 }
        assertEquals(View.VISIBLE, screen.broadcastRedirectBinding.privateCommentImg.visibility)
        val recording = screen.galleryAdapter.attachments.single()
        assertEquals("4.0 KB", recording.size)
        screen.galleryAdapter.download(recording)
        val file = File(DownloadManagerFile.downloadFolder(screen), "rec-1.mp4")
        waitUntil { file.exists() && file.length() == 4096L }

        val meeting = open(server, "7006")
        val toolbar = meeting.broadcastRedirectBinding.toolbar
        waitUntil { toolbar.toolbarClick.visibility == View.VISIBLE && toolbar.toolbarTitle.text == meeting.getString(R.string.zoom_meeting) }
        toolbar.toolbarClick.performClick()
        waitUntil { shadowOf(meeting.application).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("https://meet.example/design-review", shadowOf(meeting.application).nextStartedActivity.dataString)
        server.stop()
    }
}
