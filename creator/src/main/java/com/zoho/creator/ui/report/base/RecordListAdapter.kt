/*
 * Renders a report's records in a RecyclerView and tracks a bulk selection. getItemCount,
 * getItemViewType, isSectionHeader and onBindViewHolder each rebuild the row list through rows()
 * from the current groups, records and header/footer helper, so setRecords and the grouping
 * setters take effect at the next notify. Record rows share one layout: a selection checkbox at
 * index 0, followed by the item built by layoutBuilder. Selected records live in an
 * insertion-ordered set, and adapterItemListener hears of each change or refused add.
 */
package com.zoho.creator.ui.report.base

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerViewHeaderFooterHelper
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCGroup
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.actions.ReportActionHandler

/**
 * The rows of a record list: the header view, each group's title followed by its records (or the
 * records alone when the report is not grouped), then the footer. A tap runs the record's on-tap
 * action (its summary by default); in bulk selection a tap selects the record instead, up to
 * [MAX_SELECTION] records. Without a [layoutBuilder] a subclass builds the record rows (the table
 * report's cells).
 */
open class RecordListAdapter(
    protected val activity: AppCompatActivity,
    protected val fragment: ZCFragment?,
    protected val report: ZCReport,
    records: List<ZCRecord>?,
    protected val layoutBuilder: RecordItemLayoutBuilder?,
    groups: List<ZCGroup>?,
    protected val actionHandler: ReportActionHandler
) : AbstractBaseAdapter<RecyclerView.ViewHolder>() {

    /** Told when the bulk selection changes. */
    interface AdapterItemListener {
        fun onRecordSelectionChanged()

        fun onMaximumRecordsSelected()
    }

    /**
     * One list position: its view type plus the record or group it shows; header and footer rows
     * carry neither.
     */
    protected class Row(val type: Int, val record: ZCRecord? = null, val group: ZCGroup? = null)

    private class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var records: List<ZCRecord> = records ?: emptyList()
    private var groups: List<ZCGroup>? = groups
    /**
     * When overrideGrouping is set, customIsGrouped replaces the report's own isGrouped; see
     * isGrouped().
     */
    private var overrideGrouping = false
    private var customIsGrouped = false
    private var leftPanelEnabled = false
    /**
     * The setter is renamed so its JVM name does not clash with the explicit
     * setAdapterItemListener.
     */
    @set:JvmName("adapterItemListenerValue")
    var adapterItemListener: AdapterItemListener? = null
    private var runAnimationForBulkSelection = false
    val isRunAnimationForBulkSelection: Boolean
        get() = runAnimationForBulkSelection
    private val selectedRecords = LinkedHashSet<ZCRecord>()

    @get:JvmName("headerFooterHelperValue") @set:JvmName("headerFooterHelperValue")
    var headerFooterHelper: CustomRecyclerViewHeaderFooterHelper? = null
    /**
     * Null when the helper set is of another type, in which case no header or footer rows are
     * built.
     */
    private val footerHelper: RecordListAdapterHeaderFooterImpl?
        get() = headerFooterHelper as? RecordListAdapterHeaderFooterImpl

    fun setHeaderFooterHelper(helper: RecordListAdapterHeaderFooterImpl?) {
        headerFooterHelper = helper
    }

    private var bulkActionMode = false
    val isBulkActionMode: Boolean
        get() = bulkActionMode
    /**
     * The getter is renamed so it does not clash with the explicit getCurrentBulkAction().
     */
    @get:JvmName("currentBulkActionValue")
    var currentBulkAction: ZCAction? = null
        private set
    fun getCurrentBulkAction(): ZCAction? = currentBulkAction

    fun setRecords(groups: List<ZCGroup>?, records: List<ZCRecord>?) {
        this.groups = groups
        this.records = records ?: emptyList()
        // Selected records no longer in the list are dropped, so counts and getSelectedRecords
        // stay within the shown records.
        selectedRecords.retainAll(this.records.toSet())
    }

    fun setOverrideGrouping(override: Boolean) {
        overrideGrouping = override
    }

    fun setCustomValueForIsGrouped(isGrouped: Boolean) {
        customIsGrouped = isGrouped
    }

    /** A calendar's list marks each record with its event colour on the left. */
    fun setLeftPanelEnabled(enabled: Boolean) {
        leftPanelEnabled = enabled
    }

    fun setAdapterItemListener(listener: AdapterItemListener?) {
        adapterItemListener = listener
    }

    fun setRunAnimationForBulkSelection(run: Boolean) {
        runAnimationForBulkSelection = run
    }

    @JvmOverloads
    fun setBulkActionMode(enabled: Boolean, action: ZCAction? = null) {
        bulkActionMode = enabled
        // Disabling also forgets the action; either way the selection restarts empty.
        currentBulkAction = if (enabled) action else null
        selectedRecords.clear()
    }

    @get:JvmName("selectedRecordsCountValue")
    val selectedRecordsCount: Int
        get() = selectedRecords.size
    fun getSelectedRecordsCount(): Int = selectedRecords.size

    fun isSelected(record: ZCRecord): Boolean = record in selectedRecords

    /**
     * Example: with 1500 records, selecting the first 1000 already counts as all selected; with no
     * records it is false.
     */
    val isAllRecordsSelected: Boolean
        get() = records.isNotEmpty() && selectedRecords.size == minOf(records.size, MAX_SELECTION)

    /**
     * Returned in list order, not in the order the records were selected.
     */
    fun getSelectedRecords(): List<ZCRecord> = records.filter { it in selectedRecords }

    fun toggleSelectionForAllRecords(select: Boolean) {
        selectedRecords.clear()
        if (select) {
            // Takes the first MAX_SELECTION records in list order, and reports reaching the cap
            // only when some were left out.
            selectedRecords.addAll(records.take(MAX_SELECTION))
            if (records.size > MAX_SELECTION) {
                adapterItemListener?.onMaximumRecordsSelected()
            }
        }
        // Sent on both select and clear, even when nothing changed.
        adapterItemListener?.onRecordSelectionChanged()
    }

    fun smoothCloseSwipeMenu() {
        notifyDataSetChanged()
    }

    private fun isGrouped(): Boolean = if (overrideGrouping) customIsGrouped else report.isGrouped

    protected fun rows(): List<Row> {
        val rows = ArrayList<Row>()
        val helper = footerHelper
        if (helper != null && helper.headerCount > 0) {
            rows.add(Row(TYPE_HEADER))
        }
        val groupList = groups
        // The grouped layout needs a non-empty group list; otherwise records are listed flat even
        // for a grouped report.
        if (isGrouped() && !groupList.isNullOrEmpty()) {
            val shown = records.toSet()
            for (group in groupList) {
                // Each group shows only those of its records present in records, and a group left
                // empty gets no title row. Example: groups A{r1,r2} and B{r3} with records [r1,r3]
                // give A, r1, B, r3.
                val groupRecords = group.groupRecords.filter { it in shown }
                if (groupRecords.isEmpty()) {
                    continue
                }
                rows.add(Row(TYPE_GROUP, group = group))
                groupRecords.forEach { rows.add(Row(TYPE_RECORD, record = it)) }
            }
        } else {
            records.forEach { rows.add(Row(TYPE_RECORD, record = it)) }
        }
        // The footer is left out when there are no records, even if the helper has one.
        if (helper != null && helper.footerCount > 0 && records.isNotEmpty()) {
            rows.add(Row(TYPE_FOOTER))
        }
        return rows
    }

    override fun getItemCount(): Int = rows().size

    override fun getItemViewType(position: Int): Int = rows()[position].type

    override fun isSectionHeader(position: Int): Boolean = rows()[position].type == TYPE_GROUP

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = when (viewType) {
            TYPE_HEADER -> FrameLayout(activity)
            // Footer rows only exist when footerHelper is non-null.
            TYPE_FOOTER -> footerHelper!!.createFooterView(parent)
            TYPE_GROUP -> {
                val title = ZCCustomTextView(activity)
                val padding = ZCBaseUtil.dp2px(10, activity)
                title.setPadding(padding, padding, padding, padding / 2)
                title.setTextStyle(ZCCustomTextStyle.SEMI_BOLD)
                title.setTextColor(ZCBaseUtil.getThemeColor(activity))
                title
            }
            else -> {
                val row = LinearLayout(activity)
                row.orientation = LinearLayout.HORIZONTAL
                val checkBox = CheckBox(activity)
                checkBox.id = R.id.record_selection_checkbox
                // Not clickable, so taps reach the row's listener, which updates the box itself.
                checkBox.isClickable = false
                row.addView(checkBox, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                row.background = ZCViewUtil.getSelectorDrawableForRecordListing(null)
                row
            }
        }
        // Views without layout params get full width and wrapped height in the list.
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows()[position]
        when (row.type) {
            TYPE_HEADER -> {
                val frame = holder.itemView as FrameLayout
                frame.removeAllViews()
                // A view can have only one parent, so the shared header is detached from its
                // previous holder before it is added here.
                footerHelper?.getHeaderView()?.let { header ->
                    (header.parent as? ViewGroup)?.removeView(header)
                    frame.addView(header)
                }
            }
            TYPE_FOOTER -> footerHelper!!.bindFooterView(holder.itemView)
            TYPE_GROUP -> (holder.itemView as ZCCustomTextView).text = ZCViewUtil.getTitle(row.group!!.groupHeaderValues)
            else -> bindRecord(holder.itemView as LinearLayout, row.record!!)
        }
    }

    private fun bindRecord(rowView: LinearLayout, record: ZCRecord) {
        // Recycled rows keep their previous item and panel, so everything after the checkbox at
        // index 0 is removed before rebuilding.
        while (rowView.childCount > 1) {
            rowView.removeViewAt(1)
        }
        // Requires a layoutBuilder; null throws NullPointerException.
        val item = layoutBuilder!!.buildItemView(record, actionHandler)
        if (leftPanelEnabled) {
            val panel = View(activity)
            // The colour comes from the record's eventTitleBgColor, falling back to the theme
            // colour, shown in a 4 dp strip.
            panel.setBackgroundColor(ZCViewUtil.getColorCodeForString(record.eventTitleBgColor, ZCBaseUtil.getThemeColor(activity)))
            rowView.addView(panel, LinearLayout.LayoutParams(ZCBaseUtil.dp2px(4, activity), ViewGroup.LayoutParams.MATCH_PARENT))
        }
        rowView.addView(item, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val checkBox = rowView.findViewById<CheckBox>(R.id.record_selection_checkbox)
        checkBox.visibility = if (isBulkActionMode) View.VISIBLE else View.GONE
        checkBox.isChecked = record in selectedRecords
        // Animates the box in or out to match the mode, only while the flag is set.
        if (runAnimationForBulkSelection) {
            if (isBulkActionMode) {
                ZCViewUtil.runAnimationForRecordListBulkSelection(activity, checkBox, true)
            } else {
                ZCViewUtil.runCloseAnimationForRecordListBulkSelection(activity, checkBox, true)
            }
        }
        rowView.setOnClickListener {
            onRecordTapped(record)
            // Refreshes the box right away instead of waiting for a rebind.
            checkBox.isChecked = record in selectedRecords
        }
    }

    /** In bulk selection a tap selects or unselects the record; otherwise it runs the record's on-tap action. */
    protected fun onRecordTapped(record: ZCRecord) {
        if (isBulkActionMode) {
            toggleSelection(record)
        } else {
            // The record's own on-tap action wins over the report's quick view one; only the first
            // action of either is used, and with none a RECORD_SUMMARY action is run.
            val onTap = (record.onTapRecordAction ?: report.quickViewOnTapRecordAction)?.actions?.firstOrNull()
            actionHandler.executeAction(onTap ?: ZCAction(ZCActionType.RECORD_SUMMARY, "", ""), record)
        }
    }

    private fun toggleSelection(record: ZCRecord) {
        // remove returns true when the record was selected, which unselects it; otherwise it is
        // added if room remains.
        if (!selectedRecords.remove(record)) {
            // At the cap the add is refused and the listener told, and no selection change is
            // reported.
            if (selectedRecords.size >= MAX_SELECTION) {
                adapterItemListener?.onMaximumRecordsSelected()
                return
            }
            selectedRecords.add(record)
        }
        adapterItemListener?.onRecordSelectionChanged()
    }

    companion object {
        const val MAX_SELECTION = 1000
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any
         * other value is built as a record row.
         */
        const val TYPE_HEADER = 1
        const val TYPE_GROUP = 2
        const val TYPE_RECORD = 3
        const val TYPE_FOOTER = 4
    }
}
