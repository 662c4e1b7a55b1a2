package com.zoho.creator.ui.report.listreport

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ViewAnimator
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.components.report.ZCGroup
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.RecordListAdapter
import com.zoho.creator.ui.report.base.actions.ReportActionHandler

/**
 * The rows of a table report: each record's cells under the header's [columns] (fields and action
 * buttons), at the header's [columnWidths], after a checkbox column; group titles, the header view
 * and the footer as a record list has them. Bulk selection and a tap's on-tap action (the record's
 * summary) are the record list's.
 */
class TableViewListReportAdapter(
    activity: ZCBaseActivity,
    fragment: ZCFragment?,
    report: ZCReport,
    groups: List<ZCGroup>?,
    records: List<ZCRecord>?,
    columns: List<Any>,
    actionHandler: ReportActionHandler,
    private val columnWidths: List<Int>,
    private val totalWidth: Int
) : RecordListAdapter(activity, fragment, report, records, null, groups, actionHandler) {

    /** A record's row: its checkbox (child 0 of [checkBoxContainer]) and its cells, one per column in [viewsList]. */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBoxContainer: ViewAnimator = itemView.findViewById(R.id.table_checkbox_container)
        val tableCheckBox: CheckBox = itemView.findViewById(R.id.table_record_checkbox)
        val viewsList: List<View> = itemView.findViewById<LinearLayout>(R.id.parentlinLayout).let { cells ->
            (0 until cells.childCount).map { cells.getChildAt(it) }
        }
    }

    /** A row of the columns' aggregates. */
    class AggregateDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val itemViewBuilder = TableViewListReportItemViewBuilderHelper(activity, fragment, report, columns, actionHandler)

    @get:JvmName("isSectionBasedAdapterValue")
    val isSectionBasedAdapter: Boolean
        get() = isSectionBasedAdapter()

    /** A grouped report's rows fall in sections under their group titles. */
    override fun isSectionBasedAdapter(): Boolean = report.isGrouped

    fun getAdapterPositionOfZCRecord(record: ZCRecord): Int = rows().indexOfFirst { it.record == record }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != TYPE_RECORD) {
            return super.onCreateViewHolder(parent, viewType)
        }
        return ItemViewHolder(itemViewBuilder.getContentView(parent, false, columnWidths, totalWidth))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ItemViewHolder) {
            super.onBindViewHolder(holder, position)
            return
        }
        val record = rows()[position].record!!
        record.isSelected = isSelected(record)
        itemViewBuilder.setFieldValuesInView(holder, record, false)
        if (isBulkActionMode) {
            holder.checkBoxContainer.displayedChild = 0
        }
        holder.itemView.setOnClickListener {
            onRecordTapped(record)
            record.isSelected = isSelected(record)
            holder.tableCheckBox.isChecked = record.isSelected
            itemViewBuilder.updateItemBackgroundForRecord(record, holder)
        }
    }
}
