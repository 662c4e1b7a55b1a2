package com.zoho.creator.ui.report.base

import android.content.Context
import android.widget.LinearLayout
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.layoutbuilder.QuickViewZmlLayoutBuilder

/**
 * The layout of a record in a list (the report's quick view): which fields show, in order. The
 * layout type is the list's (1: plain list).
 */
class RecordItemLayoutBuilder(private val context: Context, private val report: ZCReport, private val layoutType: Int) {

    var fieldNames: List<String> = emptyList()
        private set

    /** Reads the quick view's fields (all columns when the report has no quick view). */
    fun buildLayoutModel(): RecordItemLayoutBuilder {
        fieldNames = report.quickViewDatablocksList.firstOrNull()?.datablockFieldsStringList?.takeIf { it.isNotEmpty() }
            ?: report.columns.map { it.fieldName }
        return this
    }

    /** A record's item: its fields' values, one line each. */
    fun buildItemView(record: ZCRecord, actionHandler: ReportActionHandler): LinearLayout {
        if (fieldNames.isEmpty()) {
            buildLayoutModel()
        }
        val item = LinearLayout(context)
        item.orientation = LinearLayout.VERTICAL
        val padding = ZCBaseUtil.dp2px(12, context)
        item.setPadding(padding, padding, padding, padding)
        QuickViewZmlLayoutBuilder(context, report, actionHandler, this).buildRecordLines(record, fieldNames, item)
        return item
    }
}
