/*
 * Opens the Everyone group from the home drawer and checks its detail screen against the test
 * server: the header, the admin label, the posts tab, the members tab and a pinned shortcut.
 */
package com.zoho.zohopulse.main.groups

import android.content.pm.ShortcutManager
import android.view.View
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupDetailTabActivityTest {
    /** A group from the drawer shows its details and members, and pins to the home screen. */
    @Test
    fun showsTheGroupAndPinsIt() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        waitUntil { home.drawerFragment.entries.any { it.label == "Everyone" } }
        home.drawerFragment.entries.first { it.label == "Everyone" }.open()
        val group = Robolectric.buildActivity(GroupDetailTabActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val binding = group.groupDetailTabBinding
        waitUntil { binding.groupTabs.tabCount == 3 && binding.groupName.text.toString() == "Everyone" }
        assertEquals(View.VISIBLE, binding.adminLabel.visibility)
        // The first tab's rows must number the same as the server's posts in group 3001 that are
        // not awaiting moderation.
        waitUntil { group.tabLines.size == server.state.streams.values.count { it.groupId == "3001" && !it.awaitingModeration } }
        binding.groupTabs.getTabAt(1)!!.select()
        // Tab index 1 lists the members, expected in exactly this order.
        waitUntil { group.tabLines == listOf("Asha Rao", "Ben Ortiz", "Chen Wei", "Dana Hall") }
        assertEquals(View.VISIBLE, binding.groupDpText.visibility)
        // groupDpText shows E, the first letter of the group name.
        assertEquals("E", binding.groupDpText.text.toString())

        group.pinToHomeScreen()
        val pinned = group.getSystemService(ShortcutManager::class.java).pinnedShortcuts
        // The pinned shortcut's id is group_ followed by the group id 3001.
        assertEquals(listOf("group_3001"), pinned.map { it.id })
        server.stop()
    }
}
