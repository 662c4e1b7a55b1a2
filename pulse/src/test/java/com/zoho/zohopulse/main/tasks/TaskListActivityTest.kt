package com.zoho.zohopulse.main.tasks

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.tasks.timelog.UserTimeLogActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.viewutils.customtouchhelper.ItemOptionButton
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** PA19: the user's tasks (from the drawer): swipe options mark one done or log time; dragging reorders them. */
@RunWith(RobolectricTestRunner::class)
class TaskListActivityTest {
    private fun TaskListActivity.swipeButtons(position: Int): List<ItemOptionButton> {
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        val buttons = ArrayList<ItemOptionButton>()
        touchHelper.instantiateUnderlayButton(0, list.findViewHolderForAdapterPosition(position)!!, buttons)
        val canvas = Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888))
        buttons.forEachIndexed { i, button -> button.onDraw(canvas, RectF(i * 200f, 0f, i * 200f + 200f, 100f), position) }
        return buttons
    }

    @Test
    fun completesLogsTimeAndReorders() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        waitUntil { home.drawerFragment.entries.any { it.label == home.getString(R.string.settings) } }
        home.drawerFragment.entries.first { it.label == home.getString(R.string.tasks) }.open()
        val screen = Robolectric.buildActivity(TaskListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitUntil { screen.tasks.size == 2 }
        assertEquals(listOf("Draft the release notes", "Review the design mockups"), screen.tasks.map { it.title })

        val moved = screen.list.findViewHolderForAdapterPosition(0) ?: run { waitUntil { screen.list.findViewHolderForAdapterPosition(0) != null }; screen.list.findViewHolderForAdapterPosition(0)!! }
        screen.touchHelper.onMove(screen.list, moved, screen.list.findViewHolderForAdapterPosition(1)!!)
        screen.touchHelper.clearView(screen.list, moved)
        waitUntil { synchronized(server.state) { server.state.tasks.first().id == "6002" } }

        val logTime = screen.swipeButtons(1)[1]
        assertTrue(logTime.onClick(300f, 50f))
        val timeLog = shadowOf(screen).nextStartedActivityForResult
        assertEquals(UserTimeLogActivity::class.java.name, timeLog.intent.component?.className)
        assertEquals("6001", timeLog.intent.getStringExtra("taskId"))

        val done = screen.swipeButtons(0)[0]
        assertTrue(done.onClick(100f, 50f))
        waitUntil { screen.tasks.map { it.id } == listOf("6001") }
        assertTrue(synchronized(server.state) { server.state.tasks.first { it.id == "6002" }.done })
        server.stop()
    }
}
