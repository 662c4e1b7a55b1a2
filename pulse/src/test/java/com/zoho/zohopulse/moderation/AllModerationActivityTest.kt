/*
 * Walks the moderation flow from the home drawer against the local test server. The drawer's
 * Moderation label first shows two waiting items, and opening that entry starts the moderation
 * screen. There, the member and post fragments each accept their single item. The server state is
 * checked after each accept. The home activity is stopped meanwhile and restarted at the end to
 * show the label it picks up then.
 */
package com.zoho.zohopulse.moderation

import android.widget.Button
import android.widget.ListView
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Moderation (from the drawer) accepts a join request and approves a waiting post; the drawer's count follows. */
@RunWith(RobolectricTestRunner::class)
class AllModerationActivityTest {
    /**
     * Builds the first row's view straight from the adapter and clicks one of its buttons, so only
     * row 0 is ever acted on.
     */
    private fun ModerationListFragment<*>.clickRow(button: Int) {
        val list = requireView().findViewById<ListView>(R.id.moderation_list)
        list.adapter.getView(0, null, list).findViewById<Button>(button).performClick()
    }

    @Test
    fun acceptsARequestAndApprovesAPost() {
        val server = startPulseServer()
        val homeController = Robolectric.buildActivity(BaseActivity::class.java).setup()
        val home = homeController.get()
        // Reads the drawer's rows as text and picks the one starting with the Moderation string,
        // so a count suffix may follow.
        val moderationLabel = {
            val shown = home.drawerFragment.requireView().findViewById<ListView>(R.id.drawer_list).adapter
            (0 until shown.count).map { shown.getItem(it).toString() }.first { it.startsWith(home.getString(R.string.moderation)) }
        }
        // The (2) matches the one join request and the one post that the two fragments list below.
        waitUntil { moderationLabel().endsWith("(2)") }
        home.drawerFragment.entries.first { it.label == home.getString(R.string.moderation) }.open()
        // The home is stopped while moderation is in front, and its drawer label is read again
        // after the restart.
        homeController.pause().stop()
        val moderation = Robolectric.buildActivity(AllModerationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val members = moderation.supportFragmentManager.fragments.filterIsInstance<MemberModerationFragment>().single()
        waitUntil { members.items.size == 1 }
        assertEquals("Chen Wei", members.items.single().userDetails?.name)
        members.clickRow(R.id.moderation_accept)
        waitUntil { members.items.isEmpty() }
        // Accepting the request adds user 1003 to group 3002's members on the server.
        assertTrue("1003" in server.state.groups.getValue("3002").members)

        val posts = moderation.supportFragmentManager.fragments.filterIsInstance<ModerationFragment>().single()
        waitUntil { posts.items.size == 1 }
        posts.clickRow(R.id.moderation_accept)
        waitUntil { posts.items.isEmpty() }
        assertTrue(!server.state.streams.getValue("7005").awaitingModeration)

        // The counts pushed meanwhile show in the drawer when the home is back in front
        waitUntil { AppController.awaitingModerationCount == 0 }
        homeController.restart().resume()
        // With nothing waiting, the label has no count suffix at all, not "(0)".
        assertEquals(home.getString(R.string.moderation), moderationLabel())
        server.stop()
    }
}
