package com.zoho.creator.ui.report.base.listview

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.RecordListAdapter
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.detailview.ListViewModelHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A list of a report's records in a RecyclerView for a screen that shows them beside other
 * things (a map's records under the map): the records as [listViewModelHelper] holds them, the
 * next page loaded when the list is scrolled to its end.
 */
class ListViewImplHelperForRecyclerView(
    private val activity: ZCBaseActivity,
    private val fragment: ZCFragment,
    private val lifecycleOwner: LifecycleOwner,
    private val recyclerView: RecyclerView,
    private val listViewModelHelper: ListViewModelHelper,
    private val clientHelper: ClientHelper
) {
    /** What the screen gives the list: the handler of its records' actions. */
    interface ClientHelper {
        fun provideActionHandler(report: ZCReport): ReportActionHandler
    }

    private var isLoadingMore = false

    init {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMoreRecords()
                }
            }
        })
    }

    fun getAdapter(): RecordListAdapter? = recyclerView.adapter as? RecordListAdapter

    /** Takes a loaded report: its row layout is read off the main thread, then the list shows its records and [onUpdated] runs. */
    fun updateReportAsync(holder: com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel.ReportObjectHolder<ZCReport>, onUpdated: () -> Unit) {
        val report = holder.report
        lifecycleOwner.lifecycleScope.launch {
            val layoutBuilder = withContext(Dispatchers.Default) { RecordItemLayoutBuilder(activity, report, 1).buildLayoutModel() }
            recyclerView.adapter = RecordListAdapter(activity, fragment, report, listViewModelHelper.getRecords(), layoutBuilder, null,
                clientHelper.provideActionHandler(report))
            onUpdated()
        }
    }

    /** Shows the records the helper holds now. */
    fun updateRecordsInAdapter() {
        getAdapter()?.setRecords(null, listViewModelHelper.getRecords())
    }

    private fun loadMoreRecords() {
        if (isLoadingMore || getAdapter() == null || listViewModelHelper.isAllRecordsLoaded()) {
            return
        }
        isLoadingMore = true
        lifecycleOwner.lifecycleScope.launch {
            try {
                val records = withContext(Dispatchers.IO) { listViewModelHelper.loadMoreRecords(false, false) }
                if (records != null) {
                    listViewModelHelper.updateLoadMoreRecords(records)
                    updateRecordsInAdapter()
                    getAdapter()?.notifyDataSetChanged()
                }
            } catch (exception: ZCException) {
                // The list stays as it is; a later scroll to its end tries again.
            } finally {
                isLoadingMore = false
            }
        }
    }
}
