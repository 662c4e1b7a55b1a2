package com.zoho.creator.ui.report.listreport

import com.zoho.creator.ui.report.base.RecordListAdapter

/** Keeps the table report's bulk-selection bar (count and select-all) in step with the rows picked. */
class TableViewFragmentPerformReportUpdateListener(private val adapter: TableViewListReportAdapter, private val fragment: TableViewFragment) :
    RecordListAdapter.AdapterItemListener {

    override fun onRecordSelectionChanged() {
        if (adapter.isBulkActionMode) {
            fragment.updateBulkSelectionBottomBarLayout()
        }
    }

    override fun onMaximumRecordsSelected() {
        fragment.showMaximumRecordsSelectedErrorMessage()
    }
}

/** After a report-level action whose result asks for it (notifications, offline), the table reloads its records. */
@Suppress("ClassName")
class initializeObservers5Callback(private val fragment: TableViewFragment) : () -> Unit {
    override fun invoke() {
        fragment.reloadComponent()
    }
}
