package com.zoho.creator.ui.report.kanban

import android.view.MotionEvent
import android.view.View
import androidx.cardview.widget.CardView
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.report.base.interfaces.KanbanReportInterface
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentContainerUIBuilderHelper

/** The kanban report module: its reports show as boards of columns. */
class KanbanReportInterfaceImpl : KanbanReportInterface {
    override fun getReportFragment(component: ZCComponent) = KanbanReportFragment()
}

/** The host's toolbar or header around a kanban report. */
interface KanbanReportFragmentContainerUIBuilderHelper : ReportFragmentContainerUIBuilderHelper<KanbanReportCustomProperties>

/** What the board's view and columns tell the kanban report screen while a card is dragged. */
interface DragModeListener {
    fun canStartDrag(): Boolean

    fun onStartDrag(touchedView: View, selectedKanbanColumnFragment: KanbanColumnFragment)

    /** Scrolls the tab strip by [scrollBy] pixels; false when it can't scroll that way. */
    fun autoScroll(scrollBy: Int): Boolean

    /** Moves the columns by [indexToBeMoved] pages; false when there is no such column. */
    fun autoScrollByColumn(indexToBeMoved: Int): Boolean

    fun getDragViewScaleX(): Float

    fun getDragViewScaleY(): Float

    /** The card came over ([canCancelEvent]) or left the cancel bar. */
    fun onUserTryToCancelEvent(canCancelEvent: Boolean, dragedView: CardView)

    /** The card came over ([isCardAtCenter]) or left the column tabs. */
    fun onTransitionBtwHeaderAndPager(isCardAtCenter: Boolean, dragedView: CardView)

    /** The card moves over the tabs, at [packageXPosition] in the strip; [scrollOnEdge] near its ends. */
    fun onDragHoverOnHeader(packageXPosition: Float, scrollOnEdge: Boolean, event: MotionEvent)

    /** The card was let go, over the columns or (isDropOverTabLayout) over the tabs or the cancel bar. */
    fun onDragEnd(selectedViewForDrag: View, dragBitmapParentView: KanbanView, kanbanColumnFragmentTouched: KanbanColumnFragment,
                  isDropOverTabLayout: Boolean)
}

/** A kanban call's work after its own: the report's records again, placed in their columns. */
class ReloadReportExecutable {
    suspend fun execute(viewModel: KanbanReportViewModel) {
        viewModel.reloadRecordsInBackground()
    }
}

/** What the kanban screen does with a reload's result: it shows the columns again. */
class ReloadReportSuccessExecutable {
    fun execute(fragment: KanbanReportBaseFragment, zcReport: ZCReport, actionId: Int) {
        fragment.updateUIAfterReportRefresh(zcReport, actionId)
    }
}
