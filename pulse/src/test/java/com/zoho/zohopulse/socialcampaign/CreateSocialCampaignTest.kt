/*
 * Opens the social campaign editor in update mode for a campaign stream that the test adds to the
 * local server. It then changes the stream's link and shares it. The screen must finish with
 * RESULT_OK, and the server must then hold the new link.
 */
package com.zoho.zohopulse.socialcampaign

import android.app.Activity
import android.content.Intent
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pulseserver.Stream

/** A social campaign post's editor saves its title, link and text to share. */
@RunWith(RobolectricTestRunner::class)
class CreateSocialCampaignTest {
    @Test
    fun sharePostSavesTheEditedLink() {
        val server = startPulseServer()
        // Set before the screen is built, so its requests go to the test server's scope.
        AppController.getInstance().currentScopeId = server.state.scopeId
        // Stream 7010 is added under the lock, owned by the signed-in user.
        synchronized(server.state) { server.state.streams["7010"] = Stream("7010", "CAMPAIGN", "Launch", "Share our launch", "3001", server.state.me.zuid) }
        // UPDATE with a stream id edits the existing stream, while selectedObj supplies the title
        // and text shown.
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateSocialCampaign::class.java).putExtra("UPDATE", true).putExtra("streamId", "7010")
            .putExtra("selectedObj", """{"title":"Launch","content":"Share our launch"}""")
        val screen = Robolectric.buildActivity(CreateSocialCampaign::class.java, intent).setup().get()
        screen.binding.campaignUrl.setText("https://example.com/launch")
        screen.binding.sharePost.performClick()
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("https://example.com/launch", synchronized(server.state) { server.state.streams.getValue("7010").campaignUrl })
        server.stop()
    }
}
