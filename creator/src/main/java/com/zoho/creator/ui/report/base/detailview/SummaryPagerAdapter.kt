package com.zoho.creator.ui.report.base.detailview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.viewmodels.RecordSummaryViewModel

/** The pages of a record summary: one detail view per record, numbered "n of total". */
class SummaryPagerAdapter(
    activity: FragmentActivity,
    private val viewModel: RecordSummaryViewModel,
    private val actionHandler: ReportActionHandler,
    private val layoutBuilderHelper: LayoutBuilderHelper,
    private val report: ZCReport,
    records: List<ZCRecord>
) : FragmentStateAdapter(activity) {

    /** The records as given: a reload changes the report's list in the background, and a new adapter shows the new one. */
    private val records = records.toList()

    override fun getItemCount(): Int = records.size

    override fun createFragment(position: Int): Fragment {
        return DetailViewFragment(viewModel, report, viewModel.subFormReportProperties, records[position], actionHandler,
            layoutBuilderHelper, position + 1, viewModel.getTotalRecordsCount())
    }

    /** Pages are keyed by record, so a deleted record's page is not reused for the next one. */
    override fun getItemId(position: Int): Long = records[position].recordId.hashCode().toLong() * 31 + position

    override fun containsItem(itemId: Long): Boolean = (records.indices).any { getItemId(it) == itemId }
}
