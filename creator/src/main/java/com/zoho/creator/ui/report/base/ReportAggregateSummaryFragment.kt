/*
 * Fills the summary layout in two steps. The record count is written at once from the current
 * report. Then a coroutine fetches the column aggregates on the IO dispatcher and draws them on
 * the main thread. A ZCException from the fetch shows its message and ends the coroutine, leaving
 * the table as it was. showAggregates keeps only the report columns that have an aggregate, adds
 * one header row of names, and hands the values to the table report's row builder, whose actions
 * run through a handler tied to the parent fragment. reloadComponent runs onViewCreated again on
 * the kept view.
 */
package com.zoho.creator.ui.report.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.report.ZCColumnAggregateData
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.listreport.TableViewListReportAdapter
import com.zoho.creator.ui.report.listreport.TableViewListReportItemViewBuilderHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The aggregate summary of the current report (in a table report's side drawer, opened from its
 * record count): the number of records, then a table of the number columns with each one's least,
 * greatest, average and total over the records the report's criteria give, as the server works
 * them out. Its parent fragment is the report screen.
 */
class ReportAggregateSummaryFragment : ZCFragment() {

    /**
     * Set on each onCreateView; read by getFragmentView and reloadComponent.
     */
    private var fragmentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_report_aggregate_summary, container, false)
        fragmentView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no current report nothing is filled, and the layout keeps its inflated text.
        val report = ZOHOCreator.getCurrentView() ?: return
        val count = report.totalNoOfRecords
        view.findViewById<TextView>(R.id.aggregate_summary_count).text =
            if (count < 0) "" else resources.getQuantityString(R.plurals.report_records_count, count, count)
        // lifecycleScope runs the block on the main thread and cancels it when the fragment's
        // lifecycle is destroyed.
        lifecycleScope.launch {
            val aggregates = try {
                withContext(Dispatchers.IO) { ZOHOCreatorReportUtil.getAggregateSummary(report) }
            } catch (exception: ZCException) {
                view.findViewById<TextView>(R.id.aggregate_summary_message).text = exception.message
                return@launch
            }
            showAggregates(view, report, aggregates)
        }
    }

    private fun showAggregates(view: View, report: ZCReport, aggregates: List<ZCColumnAggregateData>) {
        // Matches each aggregate's fieldDisplayName against a column's fieldName. Columns keep the
        // report's order, and any column without a match is dropped.
        val columns = report.columns.filter { column -> aggregates.any { it.fieldDisplayName == column.fieldName } }
        // The message view shows only when no column matched, for example when the aggregate list
        // is empty.
        view.findViewById<TextView>(R.id.aggregate_summary_message).visibility = if (columns.isEmpty()) View.VISIBLE else View.GONE
        val table = view.findViewById<LinearLayout>(R.id.aggregate_summary_table)
        // Cleared first so that a reload does not stack a second header and row.
        table.removeAllViews()
        if (columns.isEmpty()) {
            return
        }
        val activity = requireActivity() as ZCBaseActivity
        // Every column gets the same 180 dp in both the header and the row, so names line up over
        // values; the row's total width is that times the column count, e.g. 3 columns give 540
        // dp.
        val width = ZCBaseUtil.dp2px(180, activity)
        val header = LinearLayout(activity)
        for (column in columns) {
            val name = TextView(activity)
            name.text = column.displayName
            name.setPadding(ZCBaseUtil.dp2px(10, activity), 0, 0, ZCBaseUtil.dp2px(6, activity))
            header.addView(name, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        table.addView(header)
        // The parent fragment must implement ReportActionClientUIHelper, or this cast throws.
        val actionHandler = ReportActionHandler(activity, this, ZOHOCreator.getCurrentComponent(), report, parentFragment as ReportActionClientUIHelper)
        val rowBuilder = TableViewListReportItemViewBuilderHelper(activity, this, report, columns, actionHandler)
        val row = rowBuilder.getContentView(table, true, columns.map { width }, width * columns.size)
        // The values are filled through the table adapter's aggregate view holder, in the same way
        // as the table report's own aggregate row.
        rowBuilder.setAggregateDataListInView(TableViewListReportAdapter.AggregateDataViewHolder(row), columns, aggregates)
        table.addView(row)
    }

    override fun getFragmentView(): View? = fragmentView

    override fun reloadComponent() {
        // Passes no saved state, so the count and the aggregates are fetched and drawn again.
        fragmentView?.let { onViewCreated(it, null) }
    }
}
