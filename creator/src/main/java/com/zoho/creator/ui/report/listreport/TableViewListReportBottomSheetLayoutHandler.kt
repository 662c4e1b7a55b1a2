/*
 * Opens, refreshes and closes a record's summary in the table report's bottom sheet.
 * openRecordSummary fades the sheet in and puts a detail fragment for the record into the child
 * fragment manager of the fragment holding rootView. updateRecordSummaryFragment finds the shown
 * record again by id after the records change, and closeBottomSheet fades the sheet out and
 * removes that fragment. The record in the summary is the shared state: each switch flags the old
 * record off and the new one on, and tells the listener so the rows can redraw.
 */
package com.zoho.creator.ui.report.listreport

import android.content.res.Configuration
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.detailview.DetailViewFragment
import com.zoho.creator.ui.report.base.detailview.LayoutBuilderHelper
import com.zoho.creator.ui.report.listreport.viewmodels.TableViewListReportViewModel

/**
 * Shows a record's summary in the table report's bottom sheet, within the report's screen
 * ([rootView]): the record opened is marked as the one in the summary (its row is highlighted)
 * until the sheet closes or shows another.
 */
class TableViewListReportBottomSheetLayoutHandler(
    private val activity: ZCBaseActivity,
    private val viewModel: TableViewListReportViewModel,
    private val rootView: View,
    private val bottomSheetLayout: BottomSheetLayout,
    private val listener: BottomSheetHandlerListener
) {

    /**
     * The listener hears when the show (true) or hide (false) animation starts and ends, and when
     * a record's in-summary flag changes.
     */
    interface BottomSheetHandlerListener {
        fun onAnimationStart(isOpen: Boolean)

        fun onAnimationEnd(isOpen: Boolean)

        fun updateRecordShowingInSummaryStatus(record: ZCRecord, showInSummary: Boolean)
    }

    private var record: ZCRecord? = null
    /**
     * Kept from openRecordSummary so the summary can be rebuilt on updates; showSummary needs it
     * to be set.
     */
    private var actionHandler: ReportActionHandler? = null

    /**
     * Stays true during the fade-out, until its end action sets GONE.
     */
    val isBottomSheetShowing: Boolean
        get() = bottomSheetLayout.visibility == View.VISIBLE

    /**
     * Looked up on each use; rootView must belong to a fragment, or findFragment throws.
     */
    private val fragmentManager: FragmentManager
        get() = FragmentManager.findFragment<Fragment>(rootView).childFragmentManager

    fun initBottomSheet(bottomSheetInterface: BottomSheetLayout.BottomSheetInterface) {
        bottomSheetLayout.bottomSheetInterface = bottomSheetInterface
        bottomSheetLayout.visibility = View.GONE
        setBottomSheetOrientation(activity.resources.configuration)
        bottomSheetLayout.findViewById<View>(R.id.summary_bottom_sheet_close).setOnClickListener { closeBottomSheet(true) }
    }

    fun setBottomSheetOrientation(configuration: Configuration) {
        // Any orientation other than landscape gets the portrait layout.
        bottomSheetLayout.setOrientation(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    fun openRecordSummary(record: ZCRecord, actionHandler: ReportActionHandler) {
        // Reopening the same record keeps it flagged; a different record first has the previous
        // record's flag cleared.
        this.record?.takeIf { it != record }?.let { markInSummary(it, false) }
        this.record = record
        this.actionHandler = actionHandler
        markInSummary(record, true)
        showSummary(record)
        // Fades in (alpha 0 to 1 over 225 ms) only when the sheet is hidden; while it is shown,
        // only the content is replaced.
        if (!isBottomSheetShowing) {
            listener.onAnimationStart(true)
            bottomSheetLayout.visibility = View.VISIBLE
            bottomSheetLayout.alpha = 0f
            bottomSheetLayout.animate().alpha(1f).setDuration(225).withEndAction { listener.onAnimationEnd(true) }.start()
        }
    }

    /** After the records changed: the summary shows the record's fresh copy, or closes when it is gone. */
    fun updateRecordSummaryFragment() {
        val shown = record ?: return
        // Matched by recordId, since a reload brings new record objects.
        val fresh = viewModel.getReportFromLiveData()?.records?.firstOrNull { it.recordId == shown.recordId }
        if (fresh == null) {
            // The record is no longer in the report, so the sheet closes at once, without the
            // fade.
            closeBottomSheet(false)
            return
        }
        record = fresh
        markInSummary(fresh, true)
        showSummary(fresh)
    }

    fun closeBottomSheet(animate: Boolean) {
        // Closing a hidden sheet does nothing, and the listener hears nothing.
        if (!isBottomSheetShowing) {
            return
        }
        record?.let { markInSummary(it, false) }
        record = null
        listener.onAnimationStart(false)
        // Runs at the end of the fade, or straight away: hides the sheet, drops the summary
        // fragment, then reports the end.
        val hide = Runnable {
            bottomSheetLayout.visibility = View.GONE
            fragmentManager.findFragmentById(R.id.summary_bottom_sheet_fragment_container)?.let {
                fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
            listener.onAnimationEnd(false)
        }
        if (animate) {
            bottomSheetLayout.animate().alpha(0f).setDuration(225).withEndAction(hide).start()
        } else {
            hide.run()
        }
    }

    /** Rows are told only for records the report still holds (after a reload the old ones are gone). */
    private fun markInSummary(record: ZCRecord, inSummary: Boolean) {
        record.isOpenedInRecordSummary = inSummary
        // The flag is always set on the record itself; the listener only hears of records equal to
        // one in the current list.
        if (viewModel.getReportFromLiveData()?.records?.contains(record) == true) {
            listener.updateRecordShowingInSummaryStatus(record, inSummary)
        }
    }

    private fun showSummary(record: ZCRecord) {
        val report = viewModel.getReportFromLiveData() ?: return
        // A new detail fragment is made each time; replace keeps only one in the container.
        val summary = DetailViewFragment(viewModel, report, null, record, actionHandler!!, LayoutBuilderHelper(activity, null))
        fragmentManager.beginTransaction().replace(R.id.summary_bottom_sheet_fragment_container, summary).commitAllowingStateLoss()
    }
}
