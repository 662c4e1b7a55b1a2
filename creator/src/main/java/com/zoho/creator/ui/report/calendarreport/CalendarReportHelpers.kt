/*
 * Plugs the calendar report into the shared report framework. Host requests from a calendar view
 * go to the calendar fragment's own container. The record list helper reads the calendar's already
 * placed records through its view model and presents them as one fully loaded list. It must be
 * attached to that view model before any record call. The other classes serve the day's events
 * list, the month grid and the empty-day screen, which shows an optional header cell above a
 * message cell.
 */
package com.zoho.creator.ui.report.calendarreport

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.MCLocation
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback
import com.zoho.creator.ui.base.interfaces.ZCFragmentContainer
import com.zoho.creator.ui.base.openurl.AbstractOpenURLInterceptor
import com.zoho.creator.ui.report.base.RecordListAdapterHeaderFooterImpl
import com.zoho.creator.ui.report.base.actions.ReportActionClientInterceptor
import com.zoho.creator.ui.report.base.detailview.ListViewModelHelper
import com.zoho.creator.ui.report.base.interfaces.CalendarReportInterface
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

/** The calendar report module: its reports show as a calendar. */
class CalendarReportInterfaceImpl : CalendarReportInterface {
    /**
     * Each call builds a new fragment, and the component argument is not read.
     */
    override fun getReportFragment(component: ZCComponent) = CalendarReportFragment()
}

/** The host of a calendar view is the calendar report screen's own host. */
class CalendarChildFragmentContainer(private val calendarReportFragment: CalendarReportFragment) : ZCFragmentContainer {
    /**
     * While the calendar fragment has no container, false is returned, so the request counts as
     * not intercepted.
     */
    override fun interceptOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        calendarReportFragment.fragmentContainer?.interceptOnActivityResult(requestCode, resultCode, data) ?: false

    override fun interceptAppPermissionRequest(permissionType: Int, requestCode: Int, callback: AppPermissionRequestCallback): Boolean =
        calendarReportFragment.fragmentContainer?.interceptAppPermissionRequest(permissionType, requestCode, callback) ?: false

    /**
     * Null while the calendar fragment has no container.
     */
    override fun requestLocationUpdates(listener: MCLocation.MCLocationListener, isActivityOnLoad: Boolean): MCLocation? =
        calendarReportFragment.fragmentContainer?.requestLocationUpdates(listener, isActivityOnLoad)

    /**
     * Does nothing while the calendar fragment has no container.
     */
    override fun configureContainerIfHeaderLayoutAvailable(isHeaderLayoutAvailable: Boolean) {
        calendarReportFragment.fragmentContainer?.configureContainerIfHeaderLayoutAvailable(isHeaderLayoutAvailable)
    }
}

/** The records a calendar's record summary pages through: every record of the calendar, in the order of their days. */
class ListViewModelImplForCalendarReport : ListViewModelHelper {
    /**
     * Set only by attachToViewModelReport, so reading report or getReportViewModel before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ReportBaseViewModel<*>

    /**
     * Read again on every access, so it follows the view model's current report; the cast throws
     * if that value is null or not a ZCReport.
     */
    private val report: ZCReport get() = viewModel.reportFromLiveData as ZCReport

    override fun attachToViewModelReport(baseViewModel: ReportBaseViewModel<*>) {
        viewModel = baseViewModel
    }

    override fun getReportViewModel(): ReportBaseViewModel<*> = viewModel

    override fun clearRecords() {
        report.clearRecords()
    }

    /**
     * Rebuilt from the report's groups on each call, so it reflects the latest placed records,
     * with a record that spans several days listed once.
     */
    override fun getRecords(): List<ZCRecord> = CalendarReportUtils.getCalendarReportRecords(report)

    /**
     * Every record arrives with the calendar's own loading, so paging never needs more:
     * loadMoreRecords returns null and the update and reload hooks do nothing.
     */
    override fun isAllRecordsLoaded() = true

    /**
     * Counts the deduplicated list, so a record on three days counts as 1.
     */
    override fun getTotalRecordsCount() = getRecords().size

    override fun updateLoadMoreRecords(records: List<ZCRecord>) {}

    override suspend fun loadMoreRecords(isForced: Boolean, isInitial: Boolean): List<ZCRecord>? = null

    override suspend fun reloadRecords(isDateCriteriaEdit: Boolean, isClearCriteriaEdit: Boolean, totalRecordsToBeShown: Int) {}

    /**
     * Returns the records already held without fetching again.
     */
    override suspend fun getReloadRecords(isDateCriteriaEdit: Boolean, isClearCriteriaEdit: Boolean): List<ZCRecord>? = getRecords()
}

/** A day's events list takes every action the usual way. */
class CalendarReportActionClientDefaultInterceptor(private val activity: CalendarEventsListActivity) : ReportActionClientInterceptor {
    /**
     * Returning false leaves each action, single or on records, to the default handling.
     */
    override fun handleAction(action: ZCAction) = false

    override fun handleAction(action: ZCAction, records: List<ZCRecord>) = false
}

/** Open URLs from a day's events list act for the calendar's component. */
class EventListActivityOpenUrlInterceptor(private val activity: CalendarEventsListActivity) : AbstractOpenURLInterceptor(activity, null) {
    /**
     * Read from the activity's view model at call time, so it follows any component change there.
     */
    override fun getCurrentLoadedComponent(): ZCComponent? = activity.viewModel.zcComponent
}

/** The month grid: it lays its cells out again when asked (its height is set by rows). */
class CustomGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {
    /**
     * Makes GridView's protected layoutChildren callable from outside, so the cells can be placed
     * again after the grid is resized.
     */
    fun reLayoutChildren() {
        layoutChildren()
    }
}

/** The ungrouped month view's list when the picked day has no records: the month grid above a message. */
class NoRecordsAvailableAdapterKt(private val context: Context, private val height: Float) : AbstractBaseAdapter<RecyclerView.ViewHolder>() {
    /**
     * Stays empty until setNoRecordsText is called; each bind shows whatever text is set at that
     * moment.
     */
    private var noRecordsText: String = ""
    private var headerFooterHelper: RecordListAdapterHeaderFooterImpl? = null

    fun setNoRecordsText(text: String) {
        noRecordsText = text
    }

    fun setHeaderFooterHelper(helper: RecordListAdapterHeaderFooterImpl?) {
        headerFooterHelper = helper
    }

    /**
     * Checked on each call, so the count and types follow the helper's current header view.
     */
    private val hasHeader get() = headerFooterHelper?.getHeaderView() != null

    /**
     * With a header there are two items, position 0 being the header (type 0) and position 1 the
     * message (type 1); without one, position 0 is the message.
     */
    override fun getItemCount() = if (hasHeader) 2 else 1

    override fun getItemViewType(position: Int) = if (hasHeader && position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = if (viewType == 0) {
            android.widget.FrameLayout(context)
        } else {
            ZCCustomTextView(context).apply {
                gravity = android.view.Gravity.CENTER
                // The fixed message height is the given height cut to whole pixels, so 240.7
                // becomes 240.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.toInt())
            }
        }
        // The holder is bare; binding picks its work by the item view's class.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (view is ZCCustomTextView) {
            view.text = noRecordsText
        } else if (view is android.widget.FrameLayout) {
            // Emptied first so that a rebound frame never keeps an earlier header.
            view.removeAllViews()
            // A view can have only one parent, so the header is detached from wherever it sits
            // before it is added; without this, addView throws IllegalStateException.
            headerFooterHelper?.getHeaderView()?.let { header ->
                (header.parent as? ViewGroup)?.removeView(header)
                view.addView(header)
            }
        }
    }
}
