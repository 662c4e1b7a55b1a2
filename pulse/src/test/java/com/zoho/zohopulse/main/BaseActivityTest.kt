/*
 * Starts a fresh pulse server, opens the home activity and waits for the feed fragment to load
 * streams. It then checks that the signed-in scope id matches the server's, that the feed holds
 * the server's streams not awaiting moderation, and that the drawer offers a moderation entry.
 */
package com.zoho.zohopulse.main

import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The launcher opens the home, signs in against the server and shows the scope's feed. */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Test
    fun homeShowsFeedOfTheSignedInScope() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val feed = home.supportFragmentManager.findFragmentById(com.zoho.zohopulse.client.R.id.fragment_container) as FeedMainActivity
        waitUntil { feed.streams.isNotEmpty() }
        assertEquals(server.state.scopeId, AppController.getInstance().currentScopeId)
        // Streams awaiting moderation are left out of the feed, so only the rest are counted.
        assertEquals(server.state.streams.values.count { !it.awaitingModeration }, feed.streams.size)
        assertTrue(home.drawerFragment.entries.any { it.label == home.getString(com.zoho.zohopulse.client.R.string.moderation) })
        server.stop()
    }
}
