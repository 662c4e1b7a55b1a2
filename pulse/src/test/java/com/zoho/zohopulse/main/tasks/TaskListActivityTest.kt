/*
 * Drives the task list opened from the home drawer with dispatched touch events. touch sends one
 * MotionEvent to the window and then draws the list into an off-screen bitmap, so the list's
 * draw-time work runs. swipeAndTap chains these calls into a left swipe followed by a tap,
 * advancing the main looper's clock between steps. Reordering is done by calling touchHelper's
 * onMove and clearView directly. Results are checked both in the screen's tasks and in
 * server.state.
 */
package com.zoho.zohopulse.main.tasks

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.tasks.timelog.UserTimeLogActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user's tasks (from the drawer): swipe options mark one done or log time; dragging reorders them. */
@RunWith(RobolectricTestRunner::class)
class TaskListActivityTest {
    private fun TaskListActivity.touch(action: Int, x: Float, y: Float, downTime: Long) {
        // Every event of one gesture carries the downTime of its ACTION_DOWN, and x and y are
        // window coordinates.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        window.decorView.dispatchTouchEvent(event)
        event.recycle()
        // Drawing after each event runs the list's draw pass, including item decorations, which
        // nothing else in the test triggers.
        list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
    }

    /** Swipes row [position] to the left, as a finger does, then taps at [x] on it (window coordinates). */
    private fun TaskListActivity.swipeAndTap(position: Int, x: Float) {
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        val at = IntArray(2).also { list.findViewHolderForAdapterPosition(position)!!.itemView.getLocationInWindow(it) }
        // The gesture runs 20 px below the row's top, so it stays inside that row.
        val y = at[1] + 20f
        val down = SystemClock.uptimeMillis()
        // The finger goes down at x 300, then moves left through 280, 240, 180, 120 and 60, with
        // 16 ms of idling before each move.
        touch(MotionEvent.ACTION_DOWN, 300f, y, down)
        for (moveX in listOf(280f, 240f, 180f, 120f, 60f)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            touch(MotionEvent.ACTION_MOVE, moveX, y, down)
        }
        touch(MotionEvent.ACTION_UP, 60f, y, down)
        // Twenty 50 ms steps, one second in all, each followed by a draw, let the swiped row
        // settle before the tap.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888))) }
        val tap = SystemClock.uptimeMillis()
        // The tap is a new gesture with its own downTime.
        touch(MotionEvent.ACTION_DOWN, x, y, tap)
        touch(MotionEvent.ACTION_UP, x, y, tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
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

        // Takes the first row's holder, waiting for it if it is not yet bound.
        val moved = screen.list.findViewHolderForAdapterPosition(0) ?: run { waitUntil { screen.list.findViewHolderForAdapterPosition(0) != null }; screen.list.findViewHolderForAdapterPosition(0)!! }
        // Moves the first row onto the second and ends the drag with clearView. The server's first
        // task must then be 6002.
        screen.touchHelper.onMove(screen.list, moved, screen.list.findViewHolderForAdapterPosition(1)!!)
        screen.touchHelper.clearView(screen.list, moved)
        waitUntil { synchronized(server.state) { server.state.tasks.first().id == "6002" } }

        // After the reorder, position 1 holds 6001. Tapping at x 250 after the swipe marks it
        // done, so only 6002 stays listed.
        screen.swipeAndTap(1, 250f)
        waitUntil { screen.tasks.map { it.id } == listOf("6002") }
        assertTrue(synchronized(server.state) { server.state.tasks.first { it.id == "6001" }.done })

        // Tapping at x 50 on the remaining row starts UserTimeLogActivity for a result, with
        // taskId as an extra.
        screen.swipeAndTap(0, 50f)
        val timeLog = shadowOf(screen).nextStartedActivityForResult
        assertEquals(UserTimeLogActivity::class.java.name, timeLog.intent.component?.className)
        assertEquals("6002", timeLog.intent.getStringExtra("taskId"))
        server.stop()
    }
}
