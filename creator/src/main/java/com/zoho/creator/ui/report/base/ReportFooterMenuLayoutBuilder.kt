/*
 * Builds the bar and keeps it up to date, in a fixed order. initialize clears the layout and adds
 * the count view, which takes the spare width, and buildFromRecordAction then appends one button
 * per action. The count text always comes from Helper.getTotalRecordCount, and every update path
 * ends in updateRecordsCount. While the count loads, a repeating alpha animation pulses the count
 * view until endRecordCountLoadAnimation stops it and writes the new figure. refreshLayout enables
 * or disables each button from the action type kept in its tag.
 */
package com.zoho.creator.ui.report.base

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.actions.ReportActionHandler

/**
 * The bar under a report: the report's header actions (add, search, filter, ...) as buttons that
 * the action handler runs, and the record count, which opens the aggregate summary.
 */
class ReportFooterMenuLayoutBuilder(
    private val activity: ZCBaseActivity,
    private val component: ZCComponent?,
    private val report: ZCReport,
    private val recordAction: ZCRecordAction?,
    private val actionHandler: ReportActionHandler,
    private val footerLayout: LinearLayout,
    private val helper: Helper
) {
    /** What the screen adds to the bar: its own record count and what a tap on the count does. */
    interface Helper {
        fun getTotalRecordCount(report: ZCReport): Int = report.totalNoOfRecords

        fun onRecordCountLayoutClicked()
    }

    /**
     * Set only by initialize; every method that touches it checks isInitialized first, so calls
     * made before initialize leave the count alone.
     */
    private lateinit var countView: ZCCustomTextView
    /**
     * Non-null only while the pulse runs; it stops a second start from stacking another animator.
     */
    private var countAnimator: ValueAnimator? = null

    fun initialize() {
        // Rebuilds from scratch, so calling initialize again drops any action buttons;
        // buildFromRecordAction has to follow it.
        footerLayout.removeAllViews()
        footerLayout.orientation = LinearLayout.HORIZONTAL
        footerLayout.gravity = Gravity.CENTER_VERTICAL
        countView = ZCCustomTextView(activity)
        countView.id = R.id.footer_record_count_view
        val padding = ZCBaseUtil.dp2px(12, activity)
        countView.setPadding(padding, 0, padding, 0)
        countView.setOnClickListener { helper.onRecordCountLayoutClicked() }
        // Zero width with weight 1 lets the count fill whatever space the action buttons leave.
        footerLayout.addView(countView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        updateRecordsCount()
    }

    /** A button for each of the report's header actions the user may run. */
    fun buildFromRecordAction() {
        // With no record action or no actions list, only the count is shown.
        val actions = recordAction?.actions ?: return
        for (action in actions) {
            footerLayout.addView(buildActionView(action))
        }
    }

    private fun buildActionView(action: ZCAction): View {
        val view = ZCCustomTextView(activity)
        val padding = ZCBaseUtil.dp2px(10, activity)
        view.setPadding(padding, padding, padding, padding)
        // A null or empty display name falls back to the default name for the action's type.
        view.text = action.actionDisplayName.takeUnless { it.isNullOrEmpty() }
            ?: ZCViewUtil.getActionNameForViewActions(report, action.type, activity)
        view.contentDescription = view.text
        // refreshLayout reads this tag to decide whether the button is enabled.
        view.tag = action.type
        view.setOnClickListener { actionHandler.executeAction(action) }
        return view
    }

    fun updateRecordsCount() {
        if (!this::countView.isInitialized) {
            return
        }
        val count = helper.getTotalRecordCount(report)
        // A negative count is shown as empty text, as in the aggregate summary.
        countView.text = if (count < 0) "" else activity.resources.getQuantityString(R.plurals.report_records_count, count, count)
    }

    /** Pulses the count while it is being fetched. */
    fun initiateRecordCountLoadAnimation() {
        if (!this::countView.isInitialized || countAnimator != null) {
            return
        }
        // Fades between full and 30% opacity, 500 ms each way, until it is cancelled.
        countAnimator = ObjectAnimator.ofFloat(countView, View.ALPHA, 1f, 0.3f).apply {
            duration = 500
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun endRecordCountLoadAnimation() {
        countAnimator?.cancel()
        countAnimator = null
        if (this::countView.isInitialized) {
            // Cancelling leaves the alpha wherever the pulse stopped, so it is set back to fully
            // opaque.
            countView.alpha = 1f
        }
        updateRecordsCount()
    }

    /** Shows the current count and the actions the report allows now. */
    fun refreshLayout() {
        updateRecordsCount()
        for (i in 0 until footerLayout.childCount) {
            val child = footerLayout.getChildAt(i)
            // The count view has no tag, so it is skipped here.
            val type = child.tag as? com.zoho.creator.framework.model.components.report.ZCActionType ?: continue
            // While the report shows its offline view, only the search action stays enabled;
            // otherwise every tagged action is enabled.
            child.isEnabled = !report.isShowingOfflineView || type == com.zoho.creator.framework.model.components.report.ZCActionType.SEARCH
        }
    }
}
