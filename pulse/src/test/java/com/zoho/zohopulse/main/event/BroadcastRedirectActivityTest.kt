package com.zoho.zohopulse.main.event

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.zoho.zohopulse.apiUtils.DownloadManagerFile
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.FeedMainActivity
import com.zoho.zohopulse.main.comment.ArticlesCommentListActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pulseserver.PulseServer

/** Its own sandbox: the meeting UI keeps process-wide state (the meeting in progress) that other tests set. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zoho.zohopulse.main.event"])
class BroadcastRedirectActivityTest {
    private fun open(server: PulseServer, streamId: String): BroadcastRedirectActivity {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val feed = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as FeedMainActivity
        waitUntil { feed.streams.isNotEmpty() }
        feed.openStream(feed.streams.first { it.id == streamId })
        return Robolectric.buildActivity(BroadcastRedirectActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * PA2: the host's broadcast from the feed: the start button fetches the user's meeting ids and
     * hands them, with the sign-in token, to the meeting session (which, offline here, refuses).
     */
    @Test
    fun hostStartsTheBroadcastMeeting() {
        val server = startPulseServer()
        val screen = open(server, "7004")
        val toolbar = screen.broadcastRedirectBinding.toolbar
        waitUntil { toolbar.toolbarClick.visibility == View.VISIBLE && toolbar.toolbarClickText.text == screen.getString(R.string.start) }
        assertEquals(screen.getString(R.string.broadcast), toolbar.toolbarTitle.text.toString())
        assertTrue(screen.canStart)
        shadowOf(screen.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        toolbar.toolbarClick.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.network_not_available) }
        assertEquals("otp-1001-7004", screen.broadcastObject?.userOTP)
        assertEquals(false, screen.broadcastRedirectBinding.isBroadcastCall)
        server.stop()
    }

    /** PA3: a broadcast's recordings download with their headers; its private comments list and take a new one; an outside meeting opens its link. */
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
