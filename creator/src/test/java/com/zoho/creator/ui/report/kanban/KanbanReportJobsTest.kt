/*
 * Opens the delivery board in ReportActivity against the creator server and checks three
 * behaviours. Dragging a record into the next column sets its Stage on the server. Scrolling a
 * column to its end fetches another page without dropping the records already loaded. A move the
 * server refuses puts the record back. dragAcmePensToShipped is the shared start for the drag
 * tests: it waits for the three columns, long-presses a row, holds the finger at the right edge
 * until the board pages on, and then drops the row in the middle. The tests then poll server state
 * and column rows, because each update happens asynchronously.
 */
package com.zoho.creator.ui.report.kanban

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.ui.report.base.ReportActivity
import com.zoho.creator.ui.report.base.ZCReportUIDelegate
import com.zoho.creator.ui.report.base.interfaces.KanbanReportInterface
import com.zoho.creator.ui.report.openComponent
import com.zoho.creator.ui.report.registerReportModules
import com.zoho.creator.ui.report.rowViewOf
import com.zoho.creator.ui.report.rowsOf
import com.zoho.creator.ui.report.waitUntil
import creatorserver.CreatorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The kanban report's job through its screen as the app opens it, against the creator server stand-in. */
@RunWith(RobolectricTestRunner::class)
class KanbanReportJobsTest {
    /**
     * Set in setUp for each test and stopped in tearDown.
     */
    private lateinit var server: CreatorServer

    @Before
    fun setUp() {
        server = startCreatorServer()
        registerReportModules()
        // Registers the kanban implementation before any report screen opens.
        ZCReportUIDelegate.setReportHelper(KanbanReportInterface::class.java, KanbanReportInterfaceImpl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Sends one raw touch event at (x, y), with the same down and event time, and returns the
     * event to its pool afterwards.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** The list of the column at [position], its page found by the position it is tagged with. */
    private fun columnList(pager: ViewPager, position: Int): RecyclerView =
        pager.findViewWithTag<View>(position.toString()).findViewById(R.id.ui_report_kanban_column_list)

    /**
     * Returns both the pager, for reading columns, and the board, for reading drag state.
     */
    private data class Board(val pager: ViewPager, val board: KanbanView)

    /** Opens the board and drags "Acme pens" from the Planned column to the Shipped one, held at the board's right edge until the columns move on. */
    private fun dragAcmePensToShipped(): Board {
        val component = openComponent(ZCComponentType.KANBAN, "Delivery Board", "Delivery_Board")
        // The component reaches the activity as the "ZCCOMPONENT" extra.
        val intent = Intent(ApplicationProvider.getApplicationContext(), ReportActivity::class.java).putExtra("ZCCOMPONENT", component)
        val activity = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.kanbanviewpager)
        // The drag uses the board's size, so the test waits for a nonzero width as well as all
        // three columns.
        waitUntil { pager.adapter?.count == 3 && pager.width > 0 }
        assertEquals(listOf("Planned", "Shipped", "Delivered"), (0 until 3).map { pager.adapter!!.getPageTitle(it).toString() })
        val planned = columnList(pager, 0)
        waitUntil { rowsOf(planned).any { "Acme pens" in it } }

        // The long click lifts the row and starts the drag.
        rowViewOf(planned, "Acme pens").performLongClick()
        var board: View = pager
        // Climbs from the pager to the KanbanView that holds it; this relies on the pager sitting
        // inside one.
        while (board !is KanbanView) board = board.parent as View
        val middleY = board.height / 2f
        // Holding the row 5 pixels from the right edge makes the board page to the next column,
        // Shipped at position 1.
        touch(board, MotionEvent.ACTION_MOVE, board.width - 5f, middleY)
        waitUntil { pager.currentItem == 1 }
        // Moves the row back to the middle and drops it there, into the Shipped column.
        touch(board, MotionEvent.ACTION_MOVE, board.width / 2f, middleY)
        touch(board, MotionEvent.ACTION_UP, board.width / 2f, middleY)
        return Board(pager, board)
    }

    @Test
    fun aRecordDraggedToTheNextColumnTakesThatColumnsValueOnTheServer() {
        val (pager, board) = dragAcmePensToShipped()
        // The dragged record is ID 6001; the test waits until the server stores its Stage as
        // Shipped.
        waitUntil { server.state.recordsOf("orders", "Add_Delivery").first { it.getString("ID") == "6001" }.getString("Stage") == "Shipped" }
        val shipped = columnList(pager, 1)
        // Shipped then shows the moved row next to the one already there, 2 matches in all, once
        // the update has finished.
        waitUntil { !board.isDragRecordUpdating && rowsOf(shipped).count { "Acme pens" in it || "Globex notebooks" in it } == 2 }
        waitUntil { rowsOf(columnList(pager, 0)).none { "Acme pens" in it } }
    }

    @Test
    fun aColumnScrolledToItsEndKeepsItsRecordsAndAddsTheNextPage() {
        val deliveries = server.state.formRecords("orders", "Add_Delivery")
        // Adds 200 Planned records, IDs 9001 to 9200, straight to the server's data, so Planned
        // needs more than one page.
        for (i in 1..200) deliveries.put(org.json.JSONObject().put("ID", (9000 + i).toString()).put("Title", "Crate $i").put("Stage", "Planned"))
        val component = openComponent(ZCComponentType.KANBAN, "Delivery Board", "Delivery_Board")
        val intent = Intent(ApplicationProvider.getApplicationContext(), ReportActivity::class.java).putExtra("ZCCOMPONENT", component)
        val activity = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.kanbanviewpager)
        waitUntil { pager.adapter?.count == 3 && pager.width > 0 }
        // The view model is taken from the only KanbanReportBaseFragment among the child
        // fragments; single() fails if there are none or several.
        val viewModel = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<KanbanReportBaseFragment>().single().viewModel
        val planned = columnList(pager, 0)
        waitUntil { rowsOf(planned).isNotEmpty() }
        // Scrolling to the last row asks for the next page; rowsOf then lays the list out, so the
        // scroll takes effect.
        planned.scrollToPosition(planned.adapter!!.itemCount - 1)
        rowsOf(planned)
        waitUntil { viewModel.columnLoadMoreEvent.value?.peekContent()?.status == com.zoho.creator.ui.base.common.ResourceStatus.SUCCESS }
        // The next page is added after the first 200 records, which a reload of the first page would take back.
        val size = viewModel.zcReport.records.size
        // More than 200 means the new page was appended to the loaded records and did not replace
        // them; the message shows the actual size.
        assertTrue(size.toString(), size > 200)
    }

    @Test
    fun aMoveTheServerRefusesPutsTheRecordBackInItsColumn() {
        // The record leaves the server while the drop animates, before its update is sent: the update fails.
        val records = server.state.formRecords("orders", "Add_Delivery")
        val (pager, board) = dragAcmePensToShipped()
        // Locks the server state, which the server's own threads also touch, while record 6001 is
        // removed.
        synchronized(server.state) { records.remove((0 until records.length()).first { records.getJSONObject(it).getString("ID") == "6001" }) }
        // The update has failed and the drag has ended before the columns are checked.
        waitUntil { !board.isDragRecordUpdating && board.dragState == KanbanView.DragState.DRAG_ENDED }
        waitUntil { rowsOf(columnList(pager, 1)).none { "Acme pens" in it } && rowsOf(columnList(pager, 0)).any { "Acme pens" in it } }
    }
}
