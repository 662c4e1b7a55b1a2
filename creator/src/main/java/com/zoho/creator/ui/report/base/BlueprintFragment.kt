/*
 * Builds a vertical list of text buttons, one per blueprint transition in the record's summary
 * navigation menu; tapping one hands that transition and the record to the action handler.
 */
package com.zoho.creator.ui.report.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.actions.ReportActionHandler

/** A blueprint record's section of its summary: the transitions the user may run on it, as buttons. */
class BlueprintFragment() : ZCFragment() {

    private var report: ZCReport? = null
    private var record: ZCRecord? = null
    private var actionHandler: ReportActionHandler? = null
    private var fragmentView: View? = null

    /**
     * The fields are set only through this constructor; a fragment the system recreates through
     * the empty constructor has none of them.
     */
    constructor(report: ZCReport, record: ZCRecord, actionHandler: ReportActionHandler) : this() {
        this.report = report
        this.record = record
        this.actionHandler = actionHandler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        // With no record, the empty layout is still returned and kept as the fragment's view.
        val record = record ?: return layout.also { fragmentView = it }
        // Actions of any other type are dropped, and a missing menu or action list gives no
        // buttons.
        val transitions = record.navigationMenuActionInSummary?.actions?.filter { it.type == ZCActionType.BLUEPRINT_TRANSITION } ?: emptyList()
        // Padding of 10 dp, converted to pixels for this display, on all four sides.
        val padding = ZCBaseUtil.dp2px(10, requireContext())
        for (transition in transitions) {
            val button = ZCCustomTextView(requireContext())
            button.text = transition.actionDisplayName
            button.setPadding(padding, padding, padding, padding)
            button.setTextColor(ZCBaseUtil.getThemeColor(requireContext()))
            // A null handler makes the tap do nothing.
            button.setOnClickListener { actionHandler?.executeAction(transition, record) }
            layout.addView(button)
        }
        fragmentView = layout
        return layout
    }

    override fun getFragmentView(): View? = fragmentView

    override fun reloadComponent() {
    }
}
