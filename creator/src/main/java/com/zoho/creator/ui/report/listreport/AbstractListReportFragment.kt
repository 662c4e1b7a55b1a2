package com.zoho.creator.ui.report.listreport

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.RecordListAdapter
import com.zoho.creator.ui.report.base.ReportBaseFragment
import com.zoho.creator.ui.report.base.ReportCustomProperties
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A report shown as a list of records: the list (R.id.list_report_recyclerview in the screen's
 * layout), its adapter and the action handler of the loaded report. Subclasses fetch the report
 * and say which of its records show.
 */
abstract class AbstractListReportFragment<P : ReportCustomProperties> : ReportBaseFragment<P>(), ReportActionClientUIHelper {

    protected lateinit var recyclerView: CustomRecyclerView
    var actionHandler: ReportActionHandler? = null
        protected set
    private var layoutBuilder: RecordItemLayoutBuilder? = null

    abstract fun provideActionHandler(report: ZCReport): ReportActionHandler

    /** The records of the report that the list shows. */
    abstract fun getRecords(report: ZCReport): MutableList<ZCRecord>?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.list_report_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    /**
     * Takes a loaded report: its item layout is read off the main thread, then the action handler
     * and the adapter are made for it before [onUpdated] runs.
     */
    protected fun updateReportAsync(holder: ReportBaseViewModel.ReportObjectHolder<ZCReport>, onUpdated: () -> Unit) {
        val report = holder.report
        getMainThreadCoroutineScope().launch {
            val builder = withContext(Dispatchers.Default) {
                RecordItemLayoutBuilder(mActivity, report, 1).buildLayoutModel()
            }
            if (!isAdded || view == null) {
                return@launch
            }
            layoutBuilder = builder
            val handler = provideActionHandler(report)
            actionHandler = handler
            recyclerView.adapter = RecordListAdapter(mActivity, this@AbstractListReportFragment, report, getRecords(report),
                builder, report.groups, handler)
            onUpdated()
        }
    }

    /** Shows the report's records (and groups) in the list. */
    protected open fun updateRecordsInAdapter(report: ZCReport) {
        val adapter = recyclerView.adapter as? RecordListAdapter ?: return
        adapter.setRecords(report.groups, getRecords(report))
        adapter.notifyDataSetChanged()
    }
}
