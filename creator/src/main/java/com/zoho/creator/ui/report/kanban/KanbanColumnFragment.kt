package com.zoho.creator.ui.report.kanban

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.components.report.ZCKanbanColumn
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.RecordListAdapter

/**
 * One column of a kanban board: the records of one value of the board's field, as rows of a list.
 * A long press on a row starts its drag (the board carries it). A record dropped here stands at
 * its drop place, and is gone from the column it left, until the server has its new value.
 */
class KanbanColumnFragment : Fragment() {

    lateinit var zcKanbanColumn: ZCKanbanColumn
        private set
    var columnPosition = 0
        private set
    lateinit var listContainer: View
    lateinit var recyclerView: RecyclerView
    lateinit var dragLayerChild: View
    lateinit var dragHereTextView: View
    lateinit var noRecordsView: View
    lateinit var progressView: View
    /** The list position of the record being dragged out of this column. */
    var draggedRecordPositon = -1
    /** The list position a record dropped on this column was put at. */
    var droppedRecordPosition = -1
    val dividerHeight: Int
        get() = ZCBaseUtil.dp2px(1, requireContext())
    private var selectedRecordForDrag: ZCRecord? = null

    private val reportFragment: KanbanReportFragment
        get() = requireParentFragment() as KanbanReportFragment

    fun setKanbanColumnData(zcKanbanColumn: ZCKanbanColumn, columnPosition: Int) {
        this.zcKanbanColumn = zcKanbanColumn
        this.columnPosition = columnPosition
    }

    /** The column as the reloaded report has it; [refresh] shows its records. */
    fun setUpdatedZCKanbanColumn(zcKanbanColumn: ZCKanbanColumn, refresh: Boolean, columnPosition: Int) {
        setKanbanColumnData(zcKanbanColumn, columnPosition)
        if (refresh && view != null) {
            view?.tag = columnPosition.toString()
            refreshListview()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ui_report_kanban_column, container, false)
        // The pager's transformer finds the column of a page by this tag.
        view.tag = columnPosition.toString()
        listContainer = view.findViewById(R.id.ui_report_kanban_list_container)
        recyclerView = view.findViewById(R.id.ui_report_kanban_column_list)
        dragLayerChild = view.findViewById(R.id.ui_report_kanban_drag_layer)
        dragHereTextView = view.findViewById(R.id.ui_report_kanban_drag_here)
        noRecordsView = view.findViewById(R.id.ui_report_kanban_no_records)
        progressView = view.findViewById(R.id.ui_report_kanban_progress)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(child: View) {
                child.setOnLongClickListener { startDrag(child) }
            }

            override fun onChildViewDetachedFromWindow(child: View) {
                child.setOnLongClickListener(null)
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!zcKanbanColumn.isLastReached && !recyclerView.canScrollVertically(1)) {
                    progressView.visibility = View.VISIBLE
                    reportFragment.loadMoreRecordsForColumns()
                }
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val report = reportFragment.viewModel.zcReport
        recyclerView.adapter = RecordListAdapter(reportFragment.mActivity, reportFragment, report, zcKanbanColumn.records,
            RecordItemLayoutBuilder(reportFragment.mActivity, report, 1).buildLayoutModel(), null, reportFragment.reportActionHandler)
        updateEmptyState()
    }

    private fun startDrag(child: View): Boolean {
        val position = recyclerView.getChildAdapterPosition(child)
        val listener: DragModeListener = reportFragment
        if (position == RecyclerView.NO_POSITION || !listener.canStartDrag()) {
            return false
        }
        draggedRecordPositon = position
        selectedRecordForDrag = zcKanbanColumn.records[position]
        listener.onStartDrag(child, this)
        return true
    }

    fun getSelectedRecordForDrag(): ZCRecord? = selectedRecordForDrag

    /**
     * Applies a drop to this column's records: the column the record left ([isFromColumn]) loses
     * it and keeps it as the record to update; the column it was dropped on takes it at
     * [position]. A drop back in its own column, or a cancelled one (no record), changes nothing.
     */
    fun updateRecordOnDrop(isFromColumn: Boolean, isSameColumn: Boolean, record: ZCRecord?, position: Int) {
        if (record != null && !isSameColumn) {
            val records = zcKanbanColumn.records
            if (isFromColumn) {
                records.remove(record)
                zcKanbanColumn.selectedRecordForUpdate = record
            } else {
                droppedRecordPosition = position.coerceIn(0, records.size)
                records.add(droppedRecordPosition, record)
            }
            zcKanbanColumn.recordCount = records.size
        }
        resetTranslation()
        refreshListview()
    }

    /**
     * Takes back a drop the server refused: the column it was dropped on ([isDropTarget]) gives
     * the record up, the column it left takes [record] back where it stood.
     */
    fun updateStateOnDropFailed(isDropTarget: Boolean, record: ZCRecord?) {
        val records = zcKanbanColumn.records
        if (isDropTarget) {
            if (droppedRecordPosition in records.indices) {
                records.removeAt(droppedRecordPosition)
            }
        } else if (record != null) {
            records.add(draggedRecordPositon.coerceIn(0, records.size), record)
        }
        zcKanbanColumn.recordCount = records.size
        resetToOldState()
    }

    /** Back to the column's look outside a drag (the dragged and dropped records stay known until the update is done). */
    fun resetToOldState() {
        if (view == null) return
        dragHereTextView.visibility = View.VISIBLE
        resetTranslation()
        refreshListview()
    }

    /** Puts back the rows moved aside for a drop. */
    fun resetTranslation() {
        if (view == null) return
        (0 until recyclerView.childCount).forEach { recyclerView.getChildAt(it).translationY = 0f }
    }

    fun refreshListview() {
        val adapter = (if (view != null) recyclerView.adapter else null) as? RecordListAdapter ?: return
        adapter.setRecords(null, zcKanbanColumn.records)
        adapter.notifyDataSetChanged()
        updateEmptyState()
    }

    /** The board's records came (a load more): the column shows them. */
    fun onInitialRecordsFetchFinished() {
        if (view == null) return
        progressView.visibility = View.GONE
        refreshListview()
    }

    /** The board was reloaded while this page stays: it shows its column's records again. */
    fun updateFragmentStateOnReload() {
        if (view == null) return
        view?.tag = columnPosition.toString()
        refreshListview()
    }

    private fun updateEmptyState() {
        noRecordsView.visibility = if (zcKanbanColumn.records.isEmpty()) View.VISIBLE else View.GONE
    }
}
